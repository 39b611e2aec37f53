/*
 * Bundles a bitmap with its size, four bound coordinates and a result message.
 */
package com.dramevik.portail_citoyen_android.utils

import android.graphics.Bitmap

data class Photo (var height:Int, var width:Int, var topBound:Int,var botBound:Int, var leftBound:Int, var rightBound:Int,var bitmapPhoto:Bitmap, var resultMsg:String)

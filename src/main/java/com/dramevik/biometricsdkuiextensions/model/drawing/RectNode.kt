/*
 * Pairs a RectF with its Paint and an integer orientation value.
 */
package com.dramevik.biometricsdkuiextensions.model.drawing

import android.graphics.Paint
import android.graphics.RectF

data class RectNode(
    val rect: RectF,
    val style: Paint,
    val orientation: Int
)

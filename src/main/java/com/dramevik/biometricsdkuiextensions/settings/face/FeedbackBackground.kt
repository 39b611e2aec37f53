/*
 * Feedback background made of an integer color and a float alpha.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

data class FeedbackBackground(val colorBackground:Int, val alpha:Float)

/*
 * Mutable builder for FeedbackBackground, defaulting to a parsed hex color and alpha 1.00f.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import android.graphics.Color

class FeedbackBackgroundBuilder {
    var colorBackground: Int = Color.parseColor("#4A4A4A")
    var alphaCanal : Float = 1.00f

    fun build() = FeedbackBackground(colorBackground, alphaCanal)
}

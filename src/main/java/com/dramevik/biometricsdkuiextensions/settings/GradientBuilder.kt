/*
 * Mutable builder for Gradient; defaults to a two-tone green, overridable before build.
 */
package com.dramevik.biometricsdkuiextensions.settings

import android.graphics.Color

class GradientBuilder {

    var colorStart = Color.parseColor("#38ddb8")
    var colorEnd = Color.parseColor("#189482")

    fun build() = Gradient(
        colorStart,
        colorEnd
    )

}

/*
 * Immutable pulse settings: the wave count, the ARGB color and the alpha bounds.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import androidx.annotation.ColorInt

data class PulseAnimationSettings(
    val waves: Int,
    @ColorInt val color: Int,
    val minAlpha: Float,
    val maxAlpha: Float
)

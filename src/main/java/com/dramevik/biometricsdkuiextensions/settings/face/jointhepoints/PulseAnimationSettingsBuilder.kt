/*
 * Keeps mutable pulse defaults of two waves of white with alpha from 0.4 to 0.8.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Builder for settings of the pointer pulsing animation.
 * [PulseAnimationSettings].
 */
class PulseAnimationSettingsBuilder {
    var waves: Int = 2
    var minAlpha: Float = 0.4f
    var maxAlpha: Float = 0.8f
    @ColorInt var color: Int = Color.parseColor("#FFFFFF")

    fun build(): PulseAnimationSettings {
        // The arguments are positional, so color goes second to match the constructor order, not
        // this class's property order.
        return PulseAnimationSettings(waves, color, minAlpha, maxAlpha)
    }
}

/*
 * Mutable defaults that build copies into an OverlayTextSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

import android.graphics.Color

import com.dramevik.biometricsdkuiextensions.R

class OverlayTextSettingsBuilder {
    var text: Int = R.string.default_overlay_text
    var textSize: Int = R.dimen.default_overlay_text_size
    /**
     * Unlike the other fields, this is a parsed color value, not a resource id.
     */
    var textColor: Int = Color.parseColor("#101010")

    fun build(): OverlayTextSettings {
        return OverlayTextSettings(text, textSize, textColor)
    }
}

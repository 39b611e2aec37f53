/*
 * Gathers overlay options in mutable fields, and build copies them into an OverlaySettings;
 * showOverlay is off by default.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

import com.dramevik.biometricsdkuiextensions.R

class OverlaySettingsBuilder {
    var showOverlay: Boolean = false
    var imageRes: Int = R.drawable.ic_face_overlay
    /**
     * This holds a dimen resource id, not a pixel value, so it must be resolved before use.
     */
    var marginVertical: Int = R.dimen.default_face_overlay_vertical_padding
    var marginHorizontal: Int = R.dimen.default_face_overlay_horizontal_padding
    var text: OverlayTextSettings = overlayTextSettings { }

    fun build(): OverlaySettings {
        return OverlaySettings(showOverlay, imageRes, marginVertical, marginHorizontal, text)
    }
}

/*
 * Configures the passive capture overlay: the face_center_overlay image, visibility turned on, and
 * text taken from OverlayTextSettings.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.text
import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlaySettingsBuilder
import com.dramevik.portail_citoyen_android.R

object PassiveOverlaySettings : (OverlaySettingsBuilder) -> Unit {
    override fun invoke(overlay: OverlaySettingsBuilder) {
        overlay.imageRes = R.drawable.face_center_overlay
        overlay.showOverlay = true
        // The nested text settings are applied through the library's text extension on the overlay
        // builder.
        overlay.text(OverlayTextSettings)
    }
}

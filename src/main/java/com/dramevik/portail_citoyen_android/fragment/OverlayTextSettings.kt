/*
 * Sets the text shown on the passive capture overlay to the default overlay string resource.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlayTextSettingsBuilder
import com.dramevik.portail_citoyen_android.R

object OverlayTextSettings : (OverlayTextSettingsBuilder) -> Unit {
    override fun invoke(text: OverlayTextSettingsBuilder) {
        // PassiveOverlaySettings applies this through the overlay builder's text extension.
        text.text = R.string.default_overlay_text
    }
}

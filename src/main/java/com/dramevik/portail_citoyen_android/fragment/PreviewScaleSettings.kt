/*
 * Enlarges the preview vertically by 1.2 and keeps the horizontal scale at 1.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.ScaleSettingsBuilder

object PreviewScaleSettings : (ScaleSettingsBuilder) -> Unit {
    override fun invoke(previewScale: ScaleSettingsBuilder) {
        previewScale.scaleX = 1F
        // Only Y grows, so the preview's aspect ratio changes.
        previewScale.scaleY = 1.2F
    }
}

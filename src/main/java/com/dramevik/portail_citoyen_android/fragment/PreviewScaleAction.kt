/*
 * Leaves the camera preview width at scale 1 and stretches its height by 1.2, so it is drawn 20%
 * taller.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.ScaleSettingsBuilder

object PreviewScaleAction : (ScaleSettingsBuilder) -> Unit {

    override fun invoke(previewScale: ScaleSettingsBuilder) {
        previewScale.scaleX = 1f
        previewScale.scaleY = 1.2f
    }
}

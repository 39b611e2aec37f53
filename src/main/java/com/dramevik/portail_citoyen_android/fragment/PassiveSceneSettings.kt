/*
 * Builds the whole passive face scene by giving each sub-builder its own settings block. Only the
 * background needs the fragment, because its gradient resolves colors from the fragment's
 * resources. Every other section uses a singleton object with no state.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.background
import com.dramevik.biometricsdkuiextensions.model.common.extensions.previewScale
import com.dramevik.biometricsdkuiextensions.model.common.extensions.tapping
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.countdown
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.feedback
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.overlay
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.verticalTilt
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSceneSettingsBuilder

class PassiveSceneSettings(private val fragment: FaceFragment) : (PassiveSceneSettingsBuilder) -> Unit {
    override fun invoke(scene: PassiveSceneSettingsBuilder) {
        // A new gradient object is made on each invoke, because it holds this instance's fragment.
        scene.background(PassiveBackgroundGradient(fragment))
        scene.feedback(PassiveFeedbackSettings)
        scene.overlay(PassiveOverlaySettings)
        scene.previewScale(PreviewScaleSettings)
        scene.tapping(TappingSettings)
        scene.countdown(CountdownSettings)
        scene.verticalTilt(VerticalTiltSettings)
    }
}

/*
 * Collects the configuration of a passive video face capture scene in mutable properties and turns
 * it into a PassiveVideoSceneSettings. On top of the properties inherited from
 * FaceSceneSettingsBuilder, it adds feedback, preparation screen and face overlay settings. Each
 * of these defaults to its DSL function called with an empty lambda. Callers assign properties
 * first, then call build.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passivevideo

import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.passiveVideoFeedbackSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.faceOverlaySettings
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettings
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.preparationScreenSettings

/**
 * Builder of [PassiveVideoSceneSettings].
 */
class PassiveVideoSceneSettingsBuilder : FaceSceneSettingsBuilder() {

    /**
     * Settings for the user should be given during near failures while capturing.
     */
    var feedbackSettings: FeedbackSettings = passiveVideoFeedbackSettings {}

    /**
     * Configuration for screen with instruction before capturing.
     */
    var preparationScreenSettings: PreparationScreenSettings = preparationScreenSettings {}

    /**
     * Configuration for face bounding box
     */
    var faceOverlaySettings: FaceOverlaySettings = faceOverlaySettings {}

    /**
     * Reads each property at the moment of the call, so reassigning a property afterwards only
     * affects later calls. The inherited background and scalePreview are passed as
     * backgroundGradient and previewScale, so this mapping must be kept if either side is renamed.
     */
    fun build(): PassiveVideoSceneSettings = PassiveVideoSceneSettings(
        backgroundGradient = background,
        previewScale = scalePreview,
        tappingFeedback = tappingFeedback,
        resultSettings = resultSettings,
        verticalTiltFeedback = verticalTiltFeedback,
        feedbackSettings = feedbackSettings,
        captureDelaySettings = captureDelaySettings,
        preparationScreenSettings = preparationScreenSettings,
        faceOverlaySettings = faceOverlaySettings
    )
}

/*
 * Holds SLAM face scene configuration in mutable properties and builds a SlamSceneSettings from
 * them. Beyond what FaceSceneSettingsBuilder provides, it only adds feedbackSettings, which
 * defaults to slamFeedbackSettings called with an empty lambda.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.slam

import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.slamFeedbackSettings

/**
 * Builder of [SlamSceneSettings].
 */
class SlamSceneSettingsBuilder : FaceSceneSettingsBuilder() {

    /**
     * Settings for the user should be given during near failures while capturing.
     */
    var feedbackSettings: FeedbackSettings = slamFeedbackSettings {}

    /**
     * Maps the inherited background and scalePreview onto backgroundGradient and previewScale.
     * sceneSettings with an empty lambda ends here to produce SlamSettingsBuilder's default scene.
     */
    fun build(): SlamSceneSettings = SlamSceneSettings(
        backgroundGradient = background,
        previewScale = scalePreview,
        tappingFeedback = tappingFeedback,
        resultSettings = resultSettings,
        verticalTiltFeedback = verticalTiltFeedback,
        feedbackSettings = feedbackSettings,
        captureDelaySettings = captureDelaySettings
    )
}

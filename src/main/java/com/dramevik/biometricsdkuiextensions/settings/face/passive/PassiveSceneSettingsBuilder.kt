/*
 * Collects passive face scene options in mutable properties, some inherited from
 * FaceSceneSettingsBuilder, and turns them into an immutable PassiveSceneSettings on build.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.passiveFeedbackSettings

class PassiveSceneSettingsBuilder : FaceSceneSettingsBuilder() {
    /**
     * Each default comes from calling its builder function with an empty block, so unassigned
     * properties keep that function's defaults.
     */
    var countdownSettings: CountdownSettings = countdownSettings {}
    var overlaySettings: OverlaySettings = overlaySettings {}
    var feedbackSettings: FeedbackSettings = passiveFeedbackSettings {}

    /**
     * Reads property values at call time, so assignments must come first; inherited background and
     * scalePreview become backgroundGradient and previewScale.
     */
    fun build(): PassiveSceneSettings =
        PassiveSceneSettings(
            backgroundGradient = background,
            previewScale = scalePreview,
            tappingFeedback = tappingFeedback,
            resultSettings = resultSettings,
            verticalTiltFeedback = verticalTiltFeedback,
            feedbackSettings = feedbackSettings,
            captureDelaySettings = captureDelaySettings,
            countdownSettings = countdownSettings,
            overlaySettings = overlaySettings
        )
}

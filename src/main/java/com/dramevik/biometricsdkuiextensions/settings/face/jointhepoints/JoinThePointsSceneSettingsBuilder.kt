/*
 * Collects the join-the-points scene options as mutable properties and turns them into one
 * JoinThePointsSceneSettings when build() is called. The background, preview scale, tapping and
 * tilt feedback and capture delay values are read there too, but this class does not declare them.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.jtpFeedbackSettings

class JoinThePointsSceneSettingsBuilder : FaceSceneSettingsBuilder() {
    var pointer: PointerSettings = pointerSettings { }
    var target: TargetSettings = targetSettings { }
    /**
     * Defaults to 1.0f and is passed on unchanged as lineOpacity; no range check is made here.
     */
    var capturedLineOpacity: Float = 1.0f
    override var resultSettings: ResultSettings = resultSettings { }
    /**
     * Each builder instance gets its own default from an empty jtpFeedbackSettings block, run when
     * the builder is created.
     */
    var feedbackSettings: FeedbackSettings = jtpFeedbackSettings { }

    /**
     * Reads every property at the moment it is called, so values must be assigned before build();
     * pointer and target go in as pointerSettings and targetSettings.
     */
    fun build() = JoinThePointsSceneSettings(
        backgroundGradient = background,
        previewScale = scalePreview,
        tappingFeedback = tappingFeedback,
        verticalTiltFeedback = verticalTiltFeedback,
        resultSettings = resultSettings,
        feedbackSettings = feedbackSettings,
        captureDelaySettings = captureDelaySettings,
        pointerSettings = pointer,
        targetSettings = target,
        lineOpacity = capturedLineOpacity
    )
}

/*
 * Extends SceneSettings, so a face scene's settings carry the shared background, preview scale and
 * tapping feedback plus these four read-only values; the functions in this package's SettingsDSL
 * build the result, tilt and delay values.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.SceneSettings

/**
 * The settings that every face scene adds: result, vertical tilt feedback, feedback texts and the
 * capture delay.
 */
interface FaceSceneSettings : SceneSettings {
    val resultSettings: ResultSettings
    val verticalTiltFeedback: DeviceVerticalTiltFeedback
    val feedbackSettings: FeedbackSettings
    val captureDelaySettings: CaptureDelaySettings
}

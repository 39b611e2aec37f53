/*
 * Bundles the full settings for the passive face scene: the seven properties declared by
 * FaceSceneSettings, plus the countdown and overlay groups added here. As a data class, copy can
 * replace one group while keeping the rest.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.Gradient
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback
import com.dramevik.biometricsdkuiextensions.settings.face.CaptureDelaySettings
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings

/**
 * Code typed as FaceSceneSettings sees only the overridden properties, so reading
 * countdownSettings or overlaySettings needs this concrete type.
 */
data class PassiveSceneSettings(
    override val backgroundGradient: Gradient,
    override val previewScale: Scale2D,
    override val tappingFeedback: TappingFeedback,
    override val resultSettings: ResultSettings,
    override val verticalTiltFeedback: DeviceVerticalTiltFeedback,
    override val feedbackSettings: FeedbackSettings,
    override val captureDelaySettings: CaptureDelaySettings,
    val countdownSettings: CountdownSettings,
    val overlaySettings: OverlaySettings
) : FaceSceneSettings

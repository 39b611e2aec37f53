/*
 * Declares the immutable settings a passive video face scene carries: seven values shared through
 * FaceSceneSettings plus a preparation screen and a face overlay configuration. As a data class it
 * gets value equality, copy and component functions over all nine constructor properties.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passivevideo

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.Gradient
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback
import com.dramevik.biometricsdkuiextensions.settings.face.CaptureDelaySettings
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettings
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettings

/**
 * The first seven parameters override FaceSceneSettings members; code holding only a
 * FaceSceneSettings reference cannot read the last two without casting to this type.
 */
data class PassiveVideoSceneSettings(
    override val backgroundGradient: Gradient,
    override val previewScale: Scale2D,
    override val tappingFeedback: TappingFeedback,
    override val resultSettings: ResultSettings,
    override val verticalTiltFeedback: DeviceVerticalTiltFeedback,
    override val feedbackSettings: FeedbackSettings,
    override val captureDelaySettings: CaptureDelaySettings,
    val preparationScreenSettings: PreparationScreenSettings,
    val faceOverlaySettings: FaceOverlaySettings
) : FaceSceneSettings

/*
 * Extension functions for the passive video face capture DSL. Each one hands its builder lambda to
 * a settings factory and stores the result on the parent builder. scene works on the capture
 * builder, while the other three configure the scene builder that scene's block receives.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passivevideo

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoCaptureSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.sceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.preparationSceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.faceOverlaySettings
import com.dramevik.biometricsdkuiextensions.settings.passiveVideoFeedbackSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettingsBuilder
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettingsBuilder

fun PassiveVideoCaptureSettingsBuilder.scene(fill: PassiveVideoSceneSettingsBuilder.() -> Unit) {
  scene = sceneSettings(fill)
}

/**
 * The block's receiver is the preparation screen builder from the ui.screen package, not a
 * settings package type, but its result is still stored on the scene builder.
 */
fun PassiveVideoSceneSettingsBuilder.preparationScene(fill:PreparationScreenSettingsBuilder.() -> Unit) {
  preparationScreenSettings = preparationSceneSettings(fill)
}

fun PassiveVideoSceneSettingsBuilder.faceOverlay(fill: FaceOverlaySettingsBuilder.() -> Unit) {
  faceOverlaySettings = faceOverlaySettings(fill)
}

/**
 * Feedback comes from the passive-video-specific factory and uses the shared
 * FeedbackSettingsBuilder receiver.
 */
fun PassiveVideoSceneSettingsBuilder.feedback(fill: FeedbackSettingsBuilder.() -> Unit) {
  feedbackSettings = passiveVideoFeedbackSettings(fill)
}

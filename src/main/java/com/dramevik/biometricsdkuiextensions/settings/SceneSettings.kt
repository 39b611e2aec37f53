/*
 * Holds read-only properties only; FaceSceneSettings extends this, so every face scene's settings
 * also expose these three.
 */
package com.dramevik.biometricsdkuiextensions.settings

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D

/**
 * What every scene is drawn with: its background, the preview's scale and the tapping feedback.
 */
interface SceneSettings {
    val backgroundGradient: Gradient
    val previewScale: Scale2D
    val tappingFeedback: TappingFeedback
}

package com.dramevik.biometricsdkuiextensions.settings.finger

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.Gradient
import com.dramevik.biometricsdkuiextensions.settings.SceneSettings
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback

/**
 *
 * Settings of the Finger Capture Process Scene
 *
 * @property rectangleSettings
 * @property backgroundGradient
 *
 */
data class FingerSceneSettings(
    val rectangleSettings: RectangleSettings,
    override val backgroundGradient: Gradient,
    override val previewScale: Scale2D,
    override val tappingFeedback: TappingFeedback
) : SceneSettings

/*
 * Extension functions for the finger capture settings DSL. scene sets the capture builder's scene.
 * The other functions configure the scene builder: its rectangle, preview scale, gradient
 * background and tapping feedback. cornerRadius works one level lower, on the rectangle builder.
 * Each function stores a factory result and overwrites any earlier value.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.finger

import com.dramevik.biometricsdkuiextensions.settings.GradientBuilder
import com.dramevik.biometricsdkuiextensions.settings.ScaleSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedbackBuilder
import com.dramevik.biometricsdkuiextensions.settings.finger.CornerRadiusSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.finger.FingerCaptureSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.finger.FingerSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.finger.RectangleSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.finger.sceneSettings
import com.dramevik.biometricsdkuiextensions.settings.finger.rectangleSettings
import com.dramevik.biometricsdkuiextensions.settings.finger.cornerRadiusSettings
import com.dramevik.biometricsdkuiextensions.settings.scaleSettings
import com.dramevik.biometricsdkuiextensions.settings.gradient
import com.dramevik.biometricsdkuiextensions.settings.tappingFeedback

fun FingerCaptureSettingsBuilder.scene(fill: FingerSceneSettingsBuilder.() -> Unit) {
  scene = sceneSettings(fill)
}

fun FingerSceneSettingsBuilder.rectangle(fill: RectangleSettingsBuilder.() -> Unit) {
  rectangle = rectangleSettings(fill)
}

/**
 * Only callable where a RectangleSettingsBuilder is the receiver, such as inside a rectangle
 * block.
 */
fun RectangleSettingsBuilder.cornerRadius(fill: CornerRadiusSettingsBuilder.() -> Unit) {
  cornerRadius = cornerRadiusSettings(fill)
}

/**
 * The DSL name previewScale differs from the field it writes, scalePreview.
 */
fun FingerSceneSettingsBuilder.previewScale(fill: ScaleSettingsBuilder.() -> Unit) {
  scalePreview = scaleSettings(fill)
}

/**
 * The background is built as a gradient by the shared gradient factory, not by a finger-specific
 * builder.
 */
fun FingerSceneSettingsBuilder.background(fill: GradientBuilder.() -> Unit) {
  background = gradient(fill)
}

fun FingerSceneSettingsBuilder.tapping(fill: TappingFeedbackBuilder.() -> Unit) {
  tappingFeedback = tappingFeedback(fill)
}

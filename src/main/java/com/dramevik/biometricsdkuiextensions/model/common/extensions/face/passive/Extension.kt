/*
 * Extension functions for the passive face capture settings DSL: each takes a lambda whose
 * receiver is a builder, passes it to the matching settings factory, and assigns the result to a
 * field of the parent builder. Nested calls therefore fill the settings tree from the top down.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.CountdownSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlaySettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.OverlayTextSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.sceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.countdownSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.resultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.overlaySettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.overlayTextSettings
import com.dramevik.biometricsdkuiextensions.settings.passiveFeedbackSettings

/**
 * The field is assigned, not merged, so if scene is called twice only the second block's result is
 * kept; the same holds for every function here.
 */
fun PassiveSettingsBuilder.scene(fill: PassiveSceneSettingsBuilder.() -> Unit) {
  scene = sceneSettings(fill)
}

fun PassiveSceneSettingsBuilder.countdown(fill: CountdownSettingsBuilder.() -> Unit) {
  countdownSettings = countdownSettings(fill)
}

fun PassiveSceneSettingsBuilder.result(fill: ResultSettingsBuilder.() -> Unit) {
  resultSettings = resultSettings(fill)
}

fun PassiveSceneSettingsBuilder.overlay(fill: OverlaySettingsBuilder.() -> Unit) {
  overlaySettings = overlaySettings(fill)
}

/**
 * The receiver is OverlaySettingsBuilder, so this is only reachable inside an overlay block's
 * lambda, and it sets that builder's text field.
 */
fun OverlaySettingsBuilder.text(fill: OverlayTextSettingsBuilder.() -> Unit) {
  text = overlayTextSettings(fill)
}

/**
 * The block's receiver is the shared FeedbackSettingsBuilder type, but the value is produced by
 * the passive-specific feedback factory.
 */
fun PassiveSceneSettingsBuilder.feedback(fill: FeedbackSettingsBuilder.() -> Unit) {
  feedbackSettings = passiveFeedbackSettings(fill)
}

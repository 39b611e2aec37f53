/*
 * Extension functions for the SLAM face capture DSL. scene builds the scene settings, and result
 * and feedback fill two fields of that scene builder; each call replaces the field's earlier
 * value.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.face.slam

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.slam.SlamSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.slam.SlamSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.slam.sceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passive.resultSettings
import com.dramevik.biometricsdkuiextensions.settings.slamFeedbackSettings

fun SlamSettingsBuilder.scene(fill: SlamSceneSettingsBuilder.() -> Unit) {
  scene = sceneSettings(fill)
}

/**
 * The result value comes from the factory in the passive package, so SLAM and passive scenes build
 * results the same way.
 */
fun SlamSceneSettingsBuilder.result(fill: ResultSettingsBuilder.() -> Unit) {
    resultSettings = resultSettings(fill)
}


fun SlamSceneSettingsBuilder.feedback(fill: FeedbackSettingsBuilder.() -> Unit) {
  feedbackSettings = slamFeedbackSettings(fill)
}

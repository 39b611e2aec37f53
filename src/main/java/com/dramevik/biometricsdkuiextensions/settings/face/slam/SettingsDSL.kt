package com.dramevik.biometricsdkuiextensions.settings.face.slam

import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettingsBuilder

/**
 * Creates a [SlamCaptureSettings] using a builder DSL.
 *
 * @param fill a lambda to set the properties of the resulting object
 */
fun slamCaptureSettings(fill: SlamSettingsBuilder.() -> Unit): SlamCaptureSettings =
    SlamSettingsBuilder().apply(fill).build()

/**
 * Creates a [SlamSceneSettings] using a builder DSL.
 *
 * @param fill a lambda to set the properties of the resulting object
 */
fun sceneSettings(fill: SlamSceneSettingsBuilder.() -> Unit): SlamSceneSettings =
    SlamSceneSettingsBuilder().apply(fill).build()

/**
 * Creates a [ResultSettings] for Face capture using a builder DSL.
 *
 * @param fill a lambda to set the properties of the resulting object
 */
fun resultSettings(fill: ResultSettingsBuilder.() -> Unit): ResultSettings =
    ResultSettingsBuilder().apply(fill).build()

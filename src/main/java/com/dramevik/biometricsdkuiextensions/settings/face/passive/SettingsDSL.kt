/*
 * Entry points for writing passive capture settings as nested blocks: each function makes a fresh
 * builder, runs the block with the builder as receiver and returns its build result.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettingsBuilder

fun passiveCaptureSettings(fill: PassiveSettingsBuilder.() -> Unit): PassiveCaptureSettings =
    PassiveSettingsBuilder().apply(fill).build()

fun sceneSettings(fill: PassiveSceneSettingsBuilder.() -> Unit): PassiveSceneSettings =
    PassiveSceneSettingsBuilder().apply(fill).build()

fun countdownSettings(fill: CountdownSettingsBuilder.() -> Unit): CountdownSettings =
    CountdownSettingsBuilder().apply(fill).build()

/**
 * Uses the same face ResultSettingsBuilder as the resultSettings function of the face settings
 * package, unlike the join-the-points function of that name, which fills a different builder.
 */
fun resultSettings(fill: ResultSettingsBuilder.() -> Unit): ResultSettings =
    ResultSettingsBuilder().apply(fill).build()

fun overlaySettings(fill: OverlaySettingsBuilder.() -> Unit): OverlaySettings =
    OverlaySettingsBuilder().apply(fill).build()

fun overlayTextSettings(fill: OverlayTextSettingsBuilder.() -> Unit): OverlayTextSettings =
    OverlayTextSettingsBuilder().apply(fill).build()

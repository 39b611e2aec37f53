/*
 * Each function makes a fresh builder, applies the block with that builder as receiver and returns
 * build's result, so no state is shared between calls or between blocks.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.settings.face.JoinThePointsResultSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings

fun joinThePointsChallengeSettings(fill: JoinThePointsSettingsBuilder.() -> Unit): JoinThePointsCaptureSettings =
    JoinThePointsSettingsBuilder().apply(fill).build()

/**
 * The passive and passive video packages define a function with the same name; the import decides
 * which builder a call fills.
 */
fun sceneSettings(fill: JoinThePointsSceneSettingsBuilder.() -> Unit): JoinThePointsSceneSettings =
    JoinThePointsSceneSettingsBuilder().apply(fill).build()

fun pointerSettings(fill: PointerSettingsBuilder.() -> Unit): PointerSettings =
    PointerSettingsBuilder().apply(fill).build()

fun targetSettings(fill: TargetSettingsBuilder.() -> Unit): TargetSettings =
    TargetSettingsBuilder().apply(fill).build()

fun pulseAnimationSettings(fill: PulseAnimationSettingsBuilder.() -> Unit): PulseAnimationSettings =
    PulseAnimationSettingsBuilder().apply(fill).build()

/**
 * Has the same name as the resultSettings functions of the face and passive packages but fills a
 * JoinThePointsResultSettingsBuilder; all of them return ResultSettings, so only the import shows
 * which builder ran.
 */
fun resultSettings(fill: JoinThePointsResultSettingsBuilder.() -> Unit): ResultSettings =
    JoinThePointsResultSettingsBuilder().apply(fill).build()

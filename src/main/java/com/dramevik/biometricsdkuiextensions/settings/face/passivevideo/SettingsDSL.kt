/*
 * Block-style builders for the passive video scene, two of which wrap builders from the ui
 * packages. preparationSceneSettings here and preparationScreenSettings in the preparation package
 * build the same settings type under different names.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passivevideo

import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettingsBuilder
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettings
import com.dramevik.biometricsdkuiextensions.ui.screen.preparation.PreparationScreenSettingsBuilder

fun sceneSettings(fill: PassiveVideoSceneSettingsBuilder.() -> Unit): PassiveVideoSceneSettings =
    PassiveVideoSceneSettingsBuilder().apply(fill).build()

fun preparationSceneSettings(fill: PreparationScreenSettingsBuilder.() -> Unit): PreparationScreenSettings =
    PreparationScreenSettingsBuilder().apply(fill).build()

/**
 * Identical to faceOverlaySettings in the overlay package; importing both into one file makes
 * calls to that name ambiguous.
 */
fun faceOverlaySettings(fill: FaceOverlaySettingsBuilder.() -> Unit): FaceOverlaySettings =
    FaceOverlaySettingsBuilder().apply(fill).build()

/*
 * Block-style builders for the overlay settings: each makes a fresh builder, applies the block to
 * it and returns its build result.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

fun faceOverlaySettings(fill: FaceOverlaySettingsBuilder.() -> Unit): FaceOverlaySettings =
    FaceOverlaySettingsBuilder().apply(fill).build()

fun progressBarSettings(fill: ProgressBarSettingsBuilder.() -> Unit): ProgressBarSettings =
    ProgressBarSettingsBuilder().apply(fill).build()

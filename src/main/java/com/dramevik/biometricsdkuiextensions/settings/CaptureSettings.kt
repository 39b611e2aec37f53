/*
 * Abstract base for capture settings; every subclass carries the scene settings it renders with.
 */
package com.dramevik.biometricsdkuiextensions.settings

abstract class CaptureSettings(
    val sceneSettings: SceneSettings
)

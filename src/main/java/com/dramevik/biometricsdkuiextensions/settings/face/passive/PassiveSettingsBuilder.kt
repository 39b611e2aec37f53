/*
 * Wraps a scene, defaulting to an empty sceneSettings block, into PassiveCaptureSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

class PassiveSettingsBuilder {
    var timeout = 30
    var scene: PassiveSceneSettings = sceneSettings {}

    fun build(): PassiveCaptureSettings =
        PassiveCaptureSettings(scene)
}

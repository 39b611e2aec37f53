/*
 * Wraps a scene, defaulting to an empty sceneSettings block, into PassiveVideoCaptureSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passivevideo

class PassiveVideoCaptureSettingsBuilder {

    var scene: PassiveVideoSceneSettings = sceneSettings {}

    fun build(): PassiveVideoCaptureSettings = PassiveVideoCaptureSettings(scene)
}

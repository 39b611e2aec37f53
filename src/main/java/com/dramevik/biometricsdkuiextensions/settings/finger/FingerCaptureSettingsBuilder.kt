/*
 * Builder holding one scene, which defaults to sceneSettings with every default, and wrapping it
 * in FingerCaptureSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.finger

class FingerCaptureSettingsBuilder {

    var scene: FingerSceneSettings = sceneSettings { }

    fun build(): FingerCaptureSettings {
        return FingerCaptureSettings(scene)
    }

}

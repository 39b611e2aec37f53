package com.dramevik.biometricsdkuiextensions.settings.face.slam

/**
 * Builder of [SlamCaptureSettings].
 */
class SlamSettingsBuilder {

    /**
     * Scene configuration of the capture.
     */
    var scene: SlamSceneSettings = sceneSettings {}

    /**
     * Create [SlamCaptureSettings] object from given params.
     */
    fun build(): SlamCaptureSettings = SlamCaptureSettings(scene)
}

package com.dramevik.biometricsdkuiextensions.settings.face.passivevideo

import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings

/**
 * Settings of the passive video face capture scene.
 */
class PassiveVideoCaptureSettings(sceneSettings: PassiveVideoSceneSettings) : CaptureSettings(sceneSettings)

package com.dramevik.biometricsdkuiextensions.settings.face.passive

import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings

/**
 * Settings of the passive face capture scene.
 */
class PassiveCaptureSettings(sceneSettings: PassiveSceneSettings) : CaptureSettings(sceneSettings)

package com.dramevik.biometricsdkuiextensions.settings.finger

import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings

/**
 * Settings of the finger capture scene.
 */
class FingerCaptureSettings(sceneSettings: FingerSceneSettings) : CaptureSettings(sceneSettings)

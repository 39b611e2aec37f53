package com.dramevik.biometricsdkuiextensions.settings.face.slam

import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings

/**
 * Capture settings for SLAM face capture.
 */
class SlamCaptureSettings(sceneSettings: SlamSceneSettings) :
    CaptureSettings(sceneSettings)

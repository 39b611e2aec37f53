/*
 * Bundles the interpolation flag and target count with face scene settings, which go to the
 * CaptureSettings base.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettings

/**
 * Internal constructor: only code in this module can create instances.
 */
class JoinThePointsCaptureSettings internal constructor(
    val useInterpolation: Boolean,
    val targetCount: Int,
    sceneSettings: FaceSceneSettings
) : CaptureSettings(sceneSettings)

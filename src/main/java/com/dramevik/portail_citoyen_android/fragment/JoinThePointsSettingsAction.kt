/*
 * Configures the join-the-points challenge: the target count comes from the constructor,
 * interpolation is switched on, and the scene is styled by a SceneAction built with the same
 * fragment.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.scene
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSettingsBuilder

class JoinThePointsSettingsAction(
    private val iCr2dPoints: Int,
    private val fragment: FaceFragment)
    : (JoinThePointsSettingsBuilder) -> Unit {

    override fun invoke(joinThePointsChallengeSettings: JoinThePointsSettingsBuilder) {
        // iCr2dPoints is passed through unchanged, with no range check here.
        joinThePointsChallengeSettings.targetCount = iCr2dPoints
        joinThePointsChallengeSettings.useInterpolation = true
        joinThePointsChallengeSettings.scene(SceneAction(fragment))
    }
}

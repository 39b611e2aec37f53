/*
 * Sets the pulse animation's wave count to 0. TargetAction applies this object to the target
 * settings.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PulseAnimationSettingsBuilder

object PulseAnimationAction : (PulseAnimationSettingsBuilder) -> Unit {

    override fun invoke(pulseAnimation: PulseAnimationSettingsBuilder) {
        pulseAnimation.waves = 0
    }
}

/*
 * Configures the passive face capture countdown through the builder it is given.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.passive.CountdownSettingsBuilder

object CountdownSettings : (CountdownSettingsBuilder) -> Unit {
    override fun invoke(countdown: CountdownSettingsBuilder) {
        // This sets a zero-second countdown, and it is the only countdown option changed.
        countdown.countdownSeconds = 0
    }
}

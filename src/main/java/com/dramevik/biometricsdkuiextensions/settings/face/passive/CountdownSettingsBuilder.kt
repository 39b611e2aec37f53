/*
 * Collects countdown values in mutable fields, and build snapshots them into a CountdownSettings.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

class CountdownSettingsBuilder {
    var countdownSeconds: Int = 3
    var countdownText: String = "Countdown..."

    fun build(): CountdownSettings {
        return CountdownSettings(countdownSeconds, countdownText)
    }
}

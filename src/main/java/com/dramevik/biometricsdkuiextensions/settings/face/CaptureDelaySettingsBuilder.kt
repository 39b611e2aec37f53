/*
 * Mutable builder for CaptureDelaySettings, with the delay on and capture_delay_message by
 * default; build copies the current values.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import androidx.annotation.StringRes
import com.dramevik.biometricsdkuiextensions.R

class CaptureDelaySettingsBuilder {
    var isEnabled: Boolean = true

    @StringRes
    var message: Int = R.string.capture_delay_message

    fun build(): CaptureDelaySettings =
        CaptureDelaySettings(isEnabled, message)

}

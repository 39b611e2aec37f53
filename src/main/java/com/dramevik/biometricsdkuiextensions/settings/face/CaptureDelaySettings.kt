/*
 * Immutable pair of a capture-delay flag and its string resource.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import androidx.annotation.StringRes

data class CaptureDelaySettings(val isEnabled : Boolean, @StringRes val message : Int)

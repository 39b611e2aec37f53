/*
 * Immutable settings for the device vertical tilt feedback: on/off flag, three packed color ints,
 * and a string resource for its message.
 */
package com.dramevik.biometricsdkuiextensions.settings

import androidx.annotation.ColorInt
import androidx.annotation.StringRes

data class DeviceVerticalTiltFeedback(
    val enabled: Boolean,
    @ColorInt val colorBackground: Int,
    @ColorInt val colorImage: Int,
    @ColorInt val colorText: Int,
    @StringRes val textResId: Int
)

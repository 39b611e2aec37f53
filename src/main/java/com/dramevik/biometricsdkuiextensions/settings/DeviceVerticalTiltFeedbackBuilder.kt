/*
 * Mutable builder for DeviceVerticalTiltFeedback whose fields start enabled, with a light
 * background and black image and text; callers change any field, then call build.
 */
package com.dramevik.biometricsdkuiextensions.settings

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.R

class DeviceVerticalTiltFeedbackBuilder {

    var enabled: Boolean = true
    var colorBackground = Color.parseColor("#FAFAFA")
    var colorImage = Color.parseColor("#000000")
    var colorText = Color.parseColor("#000000")
    var textResId = R.string.device_vertical_tilt_feedback

    /**
     * Copies the current field values into an immutable snapshot, so later changes to the builder
     * do not affect built objects.
     */
    fun build() = DeviceVerticalTiltFeedback(
        enabled,
        colorBackground,
        colorImage,
        colorText,
        textResId
    )
}

/*
 * Turns device vertical-tilt feedback off for the passive scene and still assigns its message
 * string resource.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedbackBuilder
import com.dramevik.portail_citoyen_android.R

object VerticalTiltSettings : (DeviceVerticalTiltFeedbackBuilder) -> Unit {
    override fun invoke(verticalTilt: DeviceVerticalTiltFeedbackBuilder) {
        verticalTilt.enabled = false
        // The message resource is assigned whatever the enabled flag above is set to.
        verticalTilt.textResId = R.string.device_vertical_tilt_feedback
    }
}

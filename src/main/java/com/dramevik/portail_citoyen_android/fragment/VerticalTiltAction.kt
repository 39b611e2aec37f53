/*
 * Turns on feedback about the device's vertical tilt and sets its message to the
 * device_vertical_tilt_feedback string resource. SceneAction applies this object to the scene.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedbackBuilder
import com.dramevik.portail_citoyen_android.R

object VerticalTiltAction : (DeviceVerticalTiltFeedbackBuilder) -> Unit {

    override fun invoke(verticalTilt: DeviceVerticalTiltFeedbackBuilder) {
        verticalTilt.enabled = true
        verticalTilt.textResId = R.string.device_vertical_tilt_feedback
    }
}

/*
 * Configures tap feedback for the passive scene with tapping disabled. Its colors and text are
 * still defined.
 */
package com.dramevik.portail_citoyen_android.fragment

import android.graphics.Color

import com.dramevik.biometricsdkuiextensions.settings.TappingFeedbackBuilder
import com.dramevik.portail_citoyen_android.R

object TappingSettings : (TappingFeedbackBuilder) -> Unit {
    override fun invoke(tapping: TappingFeedbackBuilder) {
        // The background takes a color resource id, while the image and text take resolved Color
        // ints.
        tapping.colorBackground = R.color.default_tapping_feedback_background
        tapping.colorImage = Color.BLACK
        tapping.colorText = Color.BLACK
        tapping.enabled = false
        tapping.textResId = R.string.no_tapping_feedback
    }
}

/*
 * Turns on tapping feedback with black image and text on a white background, and sets the
 * no_tapping_feedback string resource as its message.
 */
package com.dramevik.portail_citoyen_android.fragment

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedbackBuilder
import com.dramevik.portail_citoyen_android.R

object TappingAction : (TappingFeedbackBuilder) -> Unit {

    override fun invoke(tapping: TappingFeedbackBuilder) {
        tapping.colorBackground = Color.WHITE
        tapping.colorImage = Color.BLACK
        tapping.colorText = Color.BLACK
        tapping.enabled = true
        tapping.textResId = R.string.no_tapping_feedback
    }
}

/*
 * Configures passive capture feedback: the background comes from FeedbackBackground, the text is
 * white, and feedback display is turned off.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.background
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.portail_citoyen_android.R

object PassiveFeedbackSettings : (FeedbackSettingsBuilder) -> Unit {
    override fun invoke(feedback: FeedbackSettingsBuilder) {
        feedback.background(FeedbackBackground)
        feedback.colorText = R.color.white
        // The background and text are still configured here, even though showFeedback is false.
        feedback.showFeedback = false
    }
}

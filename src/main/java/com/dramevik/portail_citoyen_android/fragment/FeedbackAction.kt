/*
 * Turns on the capture feedback messages and makes FeedbackStringMapper, bound to the same
 * fragment, supply the text for each capture info value.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder

class FeedbackAction(private val fragment: FaceFragment) : (FeedbackSettingsBuilder) -> Unit {

    override fun invoke(feedback: FeedbackSettingsBuilder) {
        feedback.feedbackStringMapping = FeedbackStringMapper(fragment)
        feedback.showFeedback = true
    }
}

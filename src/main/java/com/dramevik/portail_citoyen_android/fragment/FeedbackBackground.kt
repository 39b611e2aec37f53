/*
 * Sets the background color of the capture feedback to the app's white color resource.
 */
package com.dramevik.portail_citoyen_android.fragment

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackBackgroundBuilder
import com.dramevik.portail_citoyen_android.R

object FeedbackBackground : (FeedbackBackgroundBuilder) -> Unit {
    override fun invoke(background: FeedbackBackgroundBuilder) {
        // This passes the R.color resource id as it is, while PassiveBackgroundGradient resolves
        // its colors first.
        background.colorBackground = R.color.white
    }
}

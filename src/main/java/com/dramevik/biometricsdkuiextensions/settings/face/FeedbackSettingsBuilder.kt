/*
 * Mutable builder for FeedbackSettings whose default background depends on the capture type passed
 * in: PASSIVE_VIDEO uses its own helper, while PASSIVE, CR2D and SLAM share one.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import android.graphics.Color
import com.dramevik.biometricsdkuiextensions.settings.feedbackBackground
import com.dramevik.biometricsdkuiextensions.settings.feedbackPassiveVideoBackground
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

class FeedbackSettingsBuilder(type:FeedbackCapture) {
    /**
     * The when has no else branch, so every FeedbackCapture value must be listed here.
     */
    var feedbackBackground: FeedbackBackground = when (type) {
        FeedbackCapture.PASSIVE, FeedbackCapture.CR2D, FeedbackCapture.SLAM -> feedbackBackground { }
        FeedbackCapture.PASSIVE_VIDEO -> feedbackPassiveVideoBackground { }
    }
    var colorText: Int = Color.parseColor("#FFFFFF")
    /**
     * By default every BioCaptureInfo maps to an empty string.
     */
    var feedbackStringMapping : (BioCaptureInfo)->String= { _ -> "" }
    var showFeedback: Boolean = true
    var feedbackDisplayTimeInMillis: Long = 1000

    fun build(): FeedbackSettings =
        FeedbackSettings(feedbackBackground, colorText, showFeedback, feedbackStringMapping, feedbackDisplayTimeInMillis)
}

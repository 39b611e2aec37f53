/*
 * Feedback display settings: background, text color, visibility, a BioCaptureInfo-to-text mapping
 * and display time.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import androidx.annotation.ColorInt
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

data class FeedbackSettings(
    val feedbackBackground: FeedbackBackground,
    @ColorInt val colorText: Int,
    val showFeedback: Boolean,
    val feedbackMapping:(BioCaptureInfo)-> String,
    val feedbackDisplayTimeInMillis: Long
)

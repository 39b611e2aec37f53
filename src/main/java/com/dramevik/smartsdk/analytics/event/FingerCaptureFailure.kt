/*
 * Records one failed finger capture attempt; besides its CaptureError, it carries the same fields
 * as FingerCapture, including attempt group, attempt number and capture limit.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError

/**
 * Status defaults to FAILURE instead of SUCCESS, and captureError has no default, so every
 * construction must supply it.
 */
data class FingerCaptureFailure(
    val mode: BioCaptureMode,
    val captureError: CaptureError,
    val imageCount : Int,
    val status: Result = Result.FAILURE,
    val duration: Long,
    val segmentationQuality: Map<String, Int>,
    val type: EventType =  EventType.CAPTURE,
    val livenessInfo: Map<String, Any>,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val maxNumberOfCaptures: Int,
    val datFiles: List<String>,

) {
}

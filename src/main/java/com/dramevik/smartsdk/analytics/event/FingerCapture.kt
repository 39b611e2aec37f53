/*
 * Records one finger capture attempt as a value object, tying it to an attempt group by UUID and
 * to its number within that group.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode

/**
 * Status and type default to SUCCESS and CAPTURE, so callers may leave them out.
 */
data class FingerCapture(
    val mode: BioCaptureMode,
    val imageCount : Int,
    val status: Result = Result.SUCCESS,
    val duration: Long,
    val segmentationQuality: Map<String, Int>,
    val type: EventType =  EventType.CAPTURE,
    val livenessInfo: Map<String, Any>,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val maxNumberOfCaptures: Int,
    val datFiles: List<String>
) {

}

/*
 * Carries one failed face capture as a data class: the capture parameters, the error, the
 * duration, movement counts, lighting, attempt grouping and security details.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.capturesdk.MfacsParams
import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError

/**
 * status defaults to Result.FAILURE, so callers need not pass it.
 */
internal data class FaceCaptureFailure(
    val mode: String,
    val captureInfo: MfacsParams,
    val captureError: CaptureError,
    val status: Result = Result.FAILURE,
    val duration: Long,
    val phoneMovements: Int,
    val noFaceMovements: Int,
    val ambientLighting: Float,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val securityLevel: String,
    val datFiles: List<String>,
    val remote: Boolean,
)

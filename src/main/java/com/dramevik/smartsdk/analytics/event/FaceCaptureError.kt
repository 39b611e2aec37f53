/*
 * Mirrors DocumentCaptureFailure without stillShoot and adds a FaceLivenessSecurityLevel; status
 * defaults to Result.FAILURE, and because it sits mid-list, later fields must be named when it is
 * omitted.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel

data class FaceCaptureError(
    val mode: String,
    val livenessSecurityLevel: FaceLivenessSecurityLevel,
    val captureError: String,
    val status: Result = Result.FAILURE,
    val duration: Long,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>
)

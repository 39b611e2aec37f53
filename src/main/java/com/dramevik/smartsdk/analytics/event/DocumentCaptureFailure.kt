/*
 * Immutable record of one failed document capture attempt; status defaults to Result.FAILURE, so
 * callers can usually leave it out.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result

data class DocumentCaptureFailure(
    val mode: String,
    val captureError: String,
    val stillShoot: Boolean,
    val status: Result = Result.FAILURE,
    val duration: Long,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>
)

/*
 * Capture failure event payload; status defaults to FAILURE, and attemptNumber places it within
 * its attempt group.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result

data class CaptureFailure(
    val mode: String,
    val captureError: String,
    val status: Result = Result.FAILURE,
    val duration: Long,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>,
)

/*
 * Success counterpart of DocumentCaptureFailure; status defaults to Result.SUCCESS but comes
 * first, so leaving it out requires named arguments.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result

data class DocumentCaptureSuccess(
    val status: Result = Result.SUCCESS,
    val mode: String,
    val stillShoot: Boolean,
    val duration: Long,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val datFiles: List<String>
)

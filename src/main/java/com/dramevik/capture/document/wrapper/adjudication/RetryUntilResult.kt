package com.dramevik.capture.document.wrapper.adjudication

import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult as CaptureResult
import com.dramevik.capture.document.wrapper.adjudication.model.UploadForbidden
import com.dramevik.capture.document.wrapper.adjudication.model.UploadSuccess

/**
 * Retry the function's execution if required up to 'startLimit'
 */
internal suspend fun AdjudicationFlow.retryUntilResult(
    startLimit: Int,
    operationResult: suspend () -> CaptureResult,
    onSuccess: (String) -> Unit
) {
    // The range is inclusive, so up to startLimit + 1 attempts run.
    for (index in 0..startLimit) {

        when (val result = operationResult()) {
            is UploadSuccess -> {
                // An UploadSuccess result is handed to onSuccess and ends the loop.
                onSuccess(result.message)
                break
            }
            is UploadForbidden -> {
                // Any other result neither retries nor stops, so the loop continues.
                startSessionFlow(true)
            }
        }
    }
}

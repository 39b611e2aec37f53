/*
 * Times a single capture and turns the result into a CaptureStateFeedback. captureStarted must run
 * before either feedback method, or they throw IllegalStateException. documentDetected is
 * optional, and when it never runs the scanning time is null. Mode is fixed from the use case at
 * construction, and CaptureLogger compares it to group attempts.
 */
package com.dramevik.capture.document.analytics.capture

import com.dramevik.capture.document.analytics.event.Result
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.api.RemoteUseCase
import com.dramevik.capture.document.api.model.FailureType

internal class CaptureState(useCase: CaptureUseCase) {
    private var captureStartTime: Long? = null
    private var documentDetectedTime: Long? = null
    private val mode: String

    /**
     * Both times are measured up to the same finishTime. For example, a start at 1000, detection
     * at 3500 and a finish at 5000 give a duration of 4000 and a scanning time of 1500.
     */
    private fun getDocumentScanningTime(finishTime: Long) = documentDetectedTime?.let { finishTime - it }

    private fun getDuration(finishTime: Long) = captureStartTime?.let { finishTime - it }

    fun captureStarted() {
        captureStartTime = System.currentTimeMillis()
    }

    fun documentDetected() {
        documentDetectedTime = System.currentTimeMillis()
    }

    fun feedbackOnFinish(result: Result): CaptureStateFeedback {
        val finishTime = System.currentTimeMillis()
        val duration = getDuration(finishTime) ?: throw IllegalStateException("Cannot finish capture before stating it")
        val scanningTime = getDocumentScanningTime(finishTime)
        // A plain failure carries no cause here, so it maps to UNKNOWN, while the timeout path
        // below reports TIMEOUT.
        val captureError: FailureType? = when (result) {
            Result.SUCCESS -> null
            Result.FAILURE -> FailureType.UNKNOWN
        }
        return CaptureStateFeedback(duration, scanningTime, mode, result, captureError)
    }

    fun feedbackOnTimeout(): CaptureStateFeedback {
        val finishTime = System.currentTimeMillis()
        val duration = getDuration(finishTime) ?: throw IllegalStateException("Cannot finish capture before stating it")
        val scanningTime = getDocumentScanningTime(finishTime)
        return CaptureStateFeedback(duration, scanningTime, mode, Result.FAILURE, FailureType.TIMEOUT)
    }

    init {
        // The when has a single branch, so a RemoteUseCase always yields the remote document mode
        // string.
        mode = when (useCase) {
            is RemoteUseCase -> "CAPTURE_SDK_REMOTE_DOCUMENT"
        }
    }
}

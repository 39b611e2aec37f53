/*
 * Immutable result of one capture: times in milliseconds, the mode and result, and a failure type
 * that is null on success.
 */
package com.dramevik.capture.document.analytics.capture

import com.dramevik.capture.document.analytics.event.Result
import com.dramevik.capture.document.api.model.FailureType

internal data class CaptureStateFeedback(
    val duration: Long,
    val documentScanning: Long?,
    val mode: String,
    val result: Result,
    val captureError: FailureType?
)

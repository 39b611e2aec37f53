/*
 * Describes one capture attempt for analytics: its duration, document scanning time, mode, result
 * and optional failure type, tagged with an attempt group id and the attempt's number within that
 * group.
 */
package com.dramevik.capture.document.analytics.event

import com.dramevik.capture.document.analytics.capture.CaptureStateFeedback
import com.dramevik.capture.document.api.model.FailureType

internal data class CaptureEvent(
    val type: EventType = EventType.CAPTURE,
    val duration: Long,
    val documentScanning: Long?,
    val mode: String,
    val status: Result,
    val attemptGroupId: String,
    val attemptNumber: Int,
    val captureError: FailureType?
) {
    /**
     * Copies each field from a CaptureStateFeedback, so the type here is always CAPTURE, the same
     * as the primary constructor's default.
     */
    constructor(
        captureStateFeedback: CaptureStateFeedback,
        attemptGroupId: String,
        attemptNumber: Int
    ) : this(
        type = EventType.CAPTURE,
        duration = captureStateFeedback.duration,
        documentScanning = captureStateFeedback.documentScanning,
        mode = captureStateFeedback.mode,
        status = captureStateFeedback.result,
        attemptGroupId = attemptGroupId,
        attemptNumber = attemptNumber,
        captureError = captureStateFeedback.captureError
    )
}

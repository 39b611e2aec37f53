/*
 * Records a capture's duration, its captureBeforeTimeout flag and its rule statuses.
 */
package com.dramevik.capture.document.wrapper.capture

data class CaptureInfo(
    val duration: Long,
    val captureBeforeTimeout: Boolean,
    val rules: Rules,
)

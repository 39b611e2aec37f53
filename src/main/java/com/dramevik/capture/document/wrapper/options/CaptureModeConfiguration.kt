package com.dramevik.capture.document.wrapper.options

import com.dramevik.capture.document.wrapper.options.constants.CaptureApp
import com.dramevik.capture.document.wrapper.options.constants.DocumentScanType
import com.dramevik.capture.document.wrapper.options.constants.LogLevel
import com.dramevik.capture.document.wrapper.options.constants.RecordingType

/**
 * Class holding general capture information.
 * @property app Selected app.
 * @property preset Capture preset configuration applied.
 * @property subpreset Capture sub-preset configuration applied.
 * @property logLevel Capture log level.
 * @constructor Creates a [CaptureModeConfiguration].
 */
data class CaptureModeConfiguration(
    val app: CaptureApp,
    val preset: RecordingType,
    val subpreset: DocumentScanType,
    val logLevel: LogLevel
)

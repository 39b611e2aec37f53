/*
 * Capture configuration values nested in RemoteCaptureEvent, with every field defaulting to zero
 * or an empty string.
 */
package com.dramevik.capture.document.analytics.event

internal data class Settings(
    val timeoutPageCapture: Int = 0,
    val imageCompressionRate: Float = 0f,
    val imageFormat: String = "",
    val videoResolution: String = "",
    val videoBitsPerSecond: Int = 0,
    val videoFps: Int = 0
)

/*
 * Holds one remote capture attempt's result, document details, timings, image quality list and
 * nested settings, and every field has a default value.
 */
package com.dramevik.capture.document.analytics.event

import java.util.Date

/**
 * The defaults describe a failure on the first try, so a caller recording a success must pass
 * status explicitly.
 */
internal data class RemoteCaptureEvent(
    val type: EventType = EventType.REMOTE_CAPTURE,
    val status: Result = Result.FAILURE,
    val issuanceCountry: String = "",
    val issuanceDate: Date? = null,
    val esfRead: EsfRead? = null,
    val sides: List<String> = mutableListOf(),
    val videoSize: Int = 0,
    val videoEnabled: Boolean = false,
    val mode: String = "",
    val settings: Settings = Settings(),
    val flipDocumentTime: Int = 0,
    val captureTries: Int = 1,
    val uploadDuration: Int = 0,
    val flowDuration: Int = 0,
    val captureDuration: Int = 0,
    val imagesQuality: MutableList<ImageQuality> = mutableListOf(),
    val error: Error? = null
)

/*
 * Error record for analytics, pairing a type label with a numeric code.
 */
package com.dramevik.capture.document.analytics.event

internal data class Error(
    val type: String,
    val code: Int
)

/*
 * Pairs the document SDK's version string with its Provider for analytics.
 */
package com.dramevik.capture.document.analytics.event

internal data class DocumentSdk(
    val version: String,
    val provider: Provider
)

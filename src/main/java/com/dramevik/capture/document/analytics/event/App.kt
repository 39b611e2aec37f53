/*
 * Immutable record of the host app's package id, label and version.
 */
package com.dramevik.capture.document.analytics.event

internal data class App(
    val id: String,
    val name: String,
    val version: String
)

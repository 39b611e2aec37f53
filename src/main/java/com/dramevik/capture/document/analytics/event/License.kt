/*
 * Holds a profile id and version string, compared by value equality.
 */
package com.dramevik.capture.document.analytics.event

data class License(
    val profileId: String,
    val version: String
)

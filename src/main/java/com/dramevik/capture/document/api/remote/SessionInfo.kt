/*
 * Bundles a session id, an API key and a base URL into one value.
 */
package com.dramevik.capture.document.api.remote

data class SessionInfo(
    val sessionId: String,
    val apiKey: String,
    val baseUrl: String
)

/*
 * Holds an error response message, which defaults to an empty string.
 */
package com.dramevik.capture.document.wrapper.error

data class ErrorBody(
    val message: String = ""
)

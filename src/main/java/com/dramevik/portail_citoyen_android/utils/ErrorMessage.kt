/*
 * Holds an optional status, a hint defaulting to empty, and optional content.
 */
package com.dramevik.portail_citoyen_android.utils

data class ErrorMessage(
    var Status: Int? = null,
    var Hint: String ="",
    var Content: String? =null
)

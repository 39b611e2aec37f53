/*
 * Mutable holder for a request number, integer result and puc string.
 */
package com.dramevik.portail_citoyen_android.utils

data class RequestNumber (
    var request_number: String? = null,
    var result: Int = 0,
    var puc:String? = null
)

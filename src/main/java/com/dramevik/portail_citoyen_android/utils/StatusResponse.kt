/*
 * Holds a status result code, optional message and an ErrorMessage.
 */
package com.dramevik.portail_citoyen_android.utils

data class StatusResponse(
        var result: Int? = null,
        var message: String? = null,
        var result_msg: ErrorMessage
)

package com.dramevik.capture.document.wrapper.error

import com.dramevik.capture.document.wrapper.error.MscErrorType as ErrorType

/**
 * MSC exception launched for a MSC error.
 * @property errorType MSC error type/code returned
 * @param message Additional error message.
 */
class MscException(
    private val errorType: ErrorType,
    message: String
) : Exception(message) {
    /**
     * errorType is private, so this string is the only place its code is exposed.
     */
    override fun toString(): String {
        return "MSC error with code ${errorType.code}: $message"
    }
}

package com.mivero.cardsdkandroid.exceptions

/**
 * This exception defined a authentication transaction not found.
 */
class IDKAuthenticationTransactionNotFound(message: String) : Exception(message)

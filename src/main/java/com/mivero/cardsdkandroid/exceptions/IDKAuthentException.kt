package com.mivero.cardsdkandroid.exceptions

/**
 * This exception defines an authentication error.
 */
class IDKAuthentException(message: String) : Exception(message)

package com.mivero.cardsdkandroid.exceptions

/**
 * Network exception sent by the SDK when handle networking issues.
 */
class NetworkException(message: String) : Exception(message)

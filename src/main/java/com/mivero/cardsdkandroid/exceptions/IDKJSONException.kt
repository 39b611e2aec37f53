package com.mivero.cardsdkandroid.exceptions

/**
 * The thrown when handling JSON Exception.
 */
class IDKJSONException(message: String) : Exception(message)

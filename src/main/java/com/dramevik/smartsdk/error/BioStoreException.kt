package com.dramevik.smartsdk.error

/**
 * Generic type for all BioStore exceptions
 * @constructor Creates type with message property that can be accessed
 */
sealed class BioStoreException(message : String): Exception(message)

package com.dramevik.smartsdk.error

/** A biometric store call was given a missing or wrong argument. */
class IllegalArgumentException(message: String) : BioStoreException(message)

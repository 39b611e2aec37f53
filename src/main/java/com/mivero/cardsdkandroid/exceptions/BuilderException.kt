package com.mivero.cardsdkandroid.exceptions

/**
 * Builder exception sent by the SDK when handle incorrect creation.
 */
class BuilderException(message: String) : Exception(message)

package com.dramevik.capture.document.wrapper.adjudication.model

/**
 * Sealed root of capture errors, each carrying a numeric errorCode with its message.
 */
internal sealed class CaptureException(message: String, val errorCode: Int) : Exception(message)

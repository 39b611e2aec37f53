package com.dramevik.capture.document.wrapper.processing

/**
 * Exception to indicate an error during video creation.
 */
sealed class VideoCreationException(message: String) : Exception(message)

package com.dramevik.capture.document.wrapper.processing

/**
 * Capture failure result.
 *
 * @param error Error of type [VideoCreationException]
 */
class VideoCaptureFailure(error: VideoCreationException) : VideoCaptureResult()

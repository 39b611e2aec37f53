package com.dramevik.capture.document.api.remote

/**
 * Handed to the RemoteListener with the captured images: the images are approved (uploaded and
 * adjudicated), captured again, or the capture is cancelled.
 */
interface CaptureFinalizer {
    fun approveImages()

    fun restart()

    fun cancel()
}

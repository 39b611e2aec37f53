/*
 * Declares a contract for starting, stopping and restarting capture, changing its timeout,
 * configuring it and reporting page events.
 */
package com.dramevik.capture.document.wrapper

interface CaptureManager {
    fun startCapture()

    fun stopCapture()

    fun forceTimeoutChange(timeoutInMillis: Long)

    fun onTimeout()

    fun setUpDocumentCaptureConfiguration(documentCaptureConfiguration: DocumentCaptureConfiguration)

    fun onFirstPageScanned()

    fun restart()
}

package com.dramevik.capture.document.wrapper.processing

import morpho.urt.msc.models.RTImage

/**
 * Orchestrates document detection on images and provides latest result.
 */
interface DocumentController {
    /**
     * Sets image object for processing.
     *
     * @param image Image object for processing.
     */
    fun setImage(image: RTImage)

    /**
     * Sets the options of the processing session.
     *
     * @param options the options to set
     */
    fun setState(options: VideoRecordingOptions)

    /**
     * Starts document processing session.
     */
    fun start()

    /**
     * Stops document processing session.
     */
    fun stop()

    /**
     * Waits for document processing session and returns its result.
     *
     * @return result of document processing session.
     */
    suspend fun awaitResult(): VideoCaptureResult
}

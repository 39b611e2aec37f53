package com.dramevik.capture.document.wrapper.processing;

import kotlin.coroutines.Continuation;

import morpho.urt.msc.models.RTImage;

import com.dramevik.capture.document.wrapper.capture.DetectionState;
import com.dramevik.capture.document.wrapper.capture.OperationResult;

/**
 * Orchestrates document detection on images and provides latest result.
 */
public interface DocumentController {
    /**
     * Sets image object for processing.
     *
     * @param image Image object for processing.
     */
    void setImage(RTImage image);

    /**
     * Sets the state of the processing session.
     *
     * @param state the state to set
     */
    void setState(DetectionState state);

    /**
     * Starts document processing session.
     */
    void start();

    /**
     * Stops document processing session.
     */
    void stop();

    /**
     * Waits for document processing session and returns its result.
     *
     * @return result of document processing session.
     */
    Object awaitResult(Continuation<? super OperationResult> co);
}

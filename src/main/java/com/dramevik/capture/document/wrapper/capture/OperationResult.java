package com.dramevik.capture.document.wrapper.capture;

/**
 * Describes result of some operation: success or failure.
 */
public enum OperationResult {

    /**
     * Reported as the outcome of a document processing session.
     */
    SUCCESS,
    FAILURE
}

package com.dramevik.capture.document.wrapper.capture;

/**
 * Document detection states
 */
public enum DetectionState {
    /**
     * Document was not processed yet.
     */
    UNCHECKED,
    /**
     * Document was successfully found during processing.
     */
    FOUND,
    /**
     * Document was not found during processing.
     */
    NOT_FOUND,
}

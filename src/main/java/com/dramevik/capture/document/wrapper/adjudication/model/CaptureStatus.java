package com.dramevik.capture.document.wrapper.adjudication.model;

/**
 * Provided to indicate the status of the capture.
 *
 */
public enum CaptureStatus {
    /**
     * Declaration order fixes ordinals; values cover success, failure, timeout, error and abort.
     */
    DONE, FAILED, TIMEOUT, ERROR, ABORTED
}

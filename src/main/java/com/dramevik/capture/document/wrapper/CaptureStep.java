package com.dramevik.capture.document.wrapper;

/**
 * Phases in which the capture consists
 *
 */
public enum CaptureStep {
    /**
     *  First phase
     */
    FIRST,
    /**
     *  Second phase
     */
    SECOND
}

package com.dramevik.capture.document.wrapper.adjudication;

/**
 * Outcome of a read, ordered FAILED < SUCCESS < DUPLICATE.
 */
public enum ReadOutcome {
    /**
     * Declaration order gives FAILED < SUCCESS < DUPLICATE under compareTo; reordering changes
     * comparisons.
     */
    FAILED,
    SUCCESS,
    DUPLICATE
}

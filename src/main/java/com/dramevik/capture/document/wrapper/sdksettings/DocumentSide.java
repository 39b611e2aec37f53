package com.dramevik.capture.document.wrapper.sdksettings;

/**
 * Front or back side of a document.
 */
public enum DocumentSide {
    /**
     * FRONT has ordinal 0 and BACK ordinal 1.
     */
    FRONT, BACK
}

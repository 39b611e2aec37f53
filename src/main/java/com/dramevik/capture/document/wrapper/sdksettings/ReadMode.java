package com.dramevik.capture.document.wrapper.sdksettings;

/**
 * Supported ways of reading from the document.
 *
 */
public enum ReadMode {
    /**
     * NONE is the first constant, ordinal 0.
     */
    NONE, MRZ, PDF417, OCR
}

package com.dramevik.capture.document.wrapper.sdksettings;

/**
 * ID document formats: ID-1, ID-2 and ID-3.
 */
public enum IdFormat {
    /**
     * UNKNOWN is declared first, ordinal 0.
     */
    UNKNOWN, ID1, ID2, ID3

}

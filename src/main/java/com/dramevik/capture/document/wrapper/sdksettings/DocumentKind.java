package com.dramevik.capture.document.wrapper.sdksettings;

/**
 * Uniquely identifies the document type.
 */
public enum DocumentKind {
    /**
     * UNKNOWN is declared first, ordinal 0.
     */
    UNKNOWN, ID_CARD, RESIDENT_CARD, PASSPORT, DRIVING_LICENSE
}

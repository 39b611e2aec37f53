/*
 * Maps the parser's document code enum onto an SDK enum by position.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.dramevik.mrz.types.MrzDocumentCode;

/** The document's type in a machine readable zone; each constant stands for the parser's of the same rank. */
public enum MorphoMrzDocumentCode {
    PASSPORT,
    TYPE_I,
    TYPE_A,
    TYPE_C,
    TYPE_V,
    CREW_MEMBER;

    /** The constant of the parser's value, null for none. */
    public static MorphoMrzDocumentCode getEnum(MrzDocumentCode value) {
        // The mapping holds only while both enums list their constants in the same order: a parser
        // ordinal of 2 gives TYPE_A, and an ordinal past 5 throws ArrayIndexOutOfBoundsException.
        return value == null ? null : values()[value.ordinal()];
    }
}

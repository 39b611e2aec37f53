/*
 * Maps the parser's MRZ format enum onto an SDK enum by position.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.dramevik.mrz.types.MrzFormat;

/** The document's format in a machine readable zone; each constant stands for the parser's of the same rank. */
public enum MorphoMrzDocumentFormat {
    MRTD_TD1,
    MRTD_TD2,
    PASSPORT,
    MRV_VISA_A,
    MRV_VISA_B,
    SLOVAK_ID_234,
    FRENCH_ID;

    /** The constant of the parser's value, null for none. */
    public static MorphoMrzDocumentFormat getEnum(MrzFormat value) {
        // The mapping holds only while both enums keep the same order: parser ordinal 5 gives
        // SLOVAK_ID_234, and an ordinal past 6 throws ArrayIndexOutOfBoundsException.
        return value == null ? null : values()[value.ordinal()];
    }
}

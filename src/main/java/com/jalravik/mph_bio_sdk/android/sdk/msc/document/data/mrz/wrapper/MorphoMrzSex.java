/*
 * Maps the parser's sex enum onto an SDK enum by position.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.dramevik.mrz.types.MrzSex;

/** The holder's sex in a machine readable zone; each constant stands for the parser's of the same rank. */
public enum MorphoMrzSex {
    MALE,
    FEMALE,
    UNSPECIFIED;

    /** The constant of the parser's value, null for none. */
    public static MorphoMrzSex getEnum(MrzSex value) {
        // Position decides the result, so ordinal 1 gives FEMALE, and a parser ordinal past 2
        // throws ArrayIndexOutOfBoundsException.
        return value == null ? null : values()[value.ordinal()];
    }
}

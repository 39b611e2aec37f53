/*
 * Adds one more text, read through getOptional, to the common MRZ record for this card layout.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord;

/** The machine readable zone of a French identity card, with its own fields. */
public interface IMrzFrenchIdCardRecord extends IMrzRecord {
    String getOptional();
}

/*
 * Adds one more text, read through getOptional, to the common MRZ record for this visa.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord;

/** The machine readable zone of a type A visa, with its own fields. */
public interface IMrzMrvARecord extends IMrzRecord {
    String getOptional();
}

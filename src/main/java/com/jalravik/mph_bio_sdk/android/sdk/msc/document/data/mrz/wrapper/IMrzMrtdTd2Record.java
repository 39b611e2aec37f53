/*
 * Adds one more text, read through getOptional, to the common MRZ record for this layout.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord;

/** The machine readable zone of a TD2 identity card, with its own fields. */
public interface IMrzMrtdTd2Record extends IMrzRecord {
    String getOptional();
}

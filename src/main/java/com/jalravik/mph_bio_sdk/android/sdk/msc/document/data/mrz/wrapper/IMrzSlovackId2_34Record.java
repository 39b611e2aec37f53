/*
 * Adds one more text, read through getOptional, to the common MRZ record for this card.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper;

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord;

/** The machine readable zone of a Slovak identity card, with its own fields. */
public interface IMrzSlovackId2_34Record extends IMrzRecord {
    String getOptional();
}

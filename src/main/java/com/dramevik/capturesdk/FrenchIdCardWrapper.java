/*
 * Presents a wrapped MrzRecord as an IMrzFrenchIdCardRecord. It reads the optional field by
 * casting the adapter's record to FrenchIdCard.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.FrenchIdCard;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzFrenchIdCardRecord;

public class FrenchIdCardWrapper extends MrzRecordAdapter implements IMrzFrenchIdCardRecord {
    public FrenchIdCardWrapper(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // The record given to the constructor must be a FrenchIdCard, or this cast throws
        // ClassCastException.
        return ((FrenchIdCard) this.record).optional;
    }
}

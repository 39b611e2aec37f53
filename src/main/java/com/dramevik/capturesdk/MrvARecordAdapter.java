/*
 * Wraps an MrvA record as IMrzMrvARecord, adding its optional field to the common MRZ fields read
 * in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrvA;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzMrvARecord;

public class MrvARecordAdapter extends MrzRecordAdapter implements IMrzMrvARecord {

    public MrvARecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // The cast throws ClassCastException unless the wrapped record is an MrvA.
        return ((MrvA) record).optional;
    }
}

/*
 * Wraps an MrvB record as IMrzMrvBRecord, adding its optional field to the common MRZ fields read
 * in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrvB;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzMrvBRecord;

public class MrvBRecordAdapter extends MrzRecordAdapter implements IMrzMrvBRecord {
    public MrvBRecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // The cast throws ClassCastException unless the wrapped record is an MrvB.
        return ((MrvB) record).optional;
    }
}

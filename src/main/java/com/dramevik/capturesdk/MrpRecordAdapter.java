/*
 * Wraps an MRP record as IMrzMRPRecord, adding the personal number to the common MRZ fields read
 * in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MRP;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzMRPRecord;

public class MrpRecordAdapter extends MrzRecordAdapter implements IMrzMRPRecord {

    public MrpRecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getPersonalNumber() {
        // The cast throws ClassCastException unless the wrapped record is an MRP.
        return ((MRP) record).personalNumber;
    }
}

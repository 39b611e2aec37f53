/*
 * Wraps a SlovakId2_34 record as IMrzSlovackId2_34Record, adding its optional field to the common
 * MRZ fields read in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.SlovakId2_34;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzSlovackId2_34Record;

public class SlovakId2_34RecordAdapter extends MrzRecordAdapter implements IMrzSlovackId2_34Record {

    public SlovakId2_34RecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // The cast throws ClassCastException unless the wrapped record is a SlovakId2_34.
        return ((SlovakId2_34) this.record).optional;
    }
}

/*
 * Wraps an MrtdTd1 record as IMrzMrtdTd1Record, adding both optional fields to the common MRZ
 * fields read in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrtdTd1;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzMrtdTd1Record;

public class MrtdTd1RecordAdapter extends MrzRecordAdapter implements IMrzMrtdTd1Record {

    public MrtdTd1RecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // Both getters cast the record, so a record of another type throws ClassCastException.
        return ((MrtdTd1) record).optional;
    }

    @Override
    public String getOptional_2() {
        return ((MrtdTd1) record).optional2;
    }
}

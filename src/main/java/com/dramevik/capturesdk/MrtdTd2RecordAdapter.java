/*
 * Wraps an MrtdTd2 record as IMrzMrtdTd2Record, adding its optional field to the common MRZ fields
 * read in MrzRecordAdapter.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrtdTd2;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.IMrzMrtdTd2Record;

public class MrtdTd2RecordAdapter extends MrzRecordAdapter implements IMrzMrtdTd2Record {

    public MrtdTd2RecordAdapter(MrzRecord record) {
        super(record);
    }

    @Override
    public String getOptional() {
        // The cast throws ClassCastException unless the wrapped record is an MrtdTd2.
        return ((MrtdTd2) record).optional;
    }
}

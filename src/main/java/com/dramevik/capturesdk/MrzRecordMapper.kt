/*
 * Passes on the SDK record that the parsed MRZ already carries.
 */
package com.dramevik.capturesdk

import com.dramevik.mrz.MrzRecord
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord

/** Hands a parsed machine readable zone to the SDK's callers, as the record of its format. */
object MrzRecordMapper {
    @JvmStatic
    fun createMrzRecord(record: MrzRecord): IMrzRecord = record.sdkRecord
}

/*
 * Presents a parsed MrzRecord through the IMrzRecord interface by reading its fields on each call.
 * Plain strings and chars pass through unchanged, dates are wrapped in the SDK Date type, and
 * format, code and sex are mapped to SDK enums through their getEnum lookups. Subclasses reuse
 * these getters and add the extra fields of one record type by casting the shared record. Because
 * the class is Serializable, serializing an adapter succeeds only if the wrapped MrzRecord can
 * itself be serialized.
 */
package com.dramevik.capturesdk;

import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.types.MrzDate;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.IMrzRecord;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.Date;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzDocumentCode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzDocumentFormat;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzSex;

import java.io.Serializable;

public class MrzRecordAdapter implements IMrzRecord, Serializable {
    /**
     * Every getter here and in the subclasses reads from this record, so it must not be null when
     * any getter is called.
     */
    public final MrzRecord record;

    public MrzRecordAdapter(MrzRecord record) {
        this.record = record;
    }

    @Override
    public char getCode1() {
        return record.code1;
    }

    @Override
    public char getCode2() {
        return record.code2;
    }

    @Override
    public Date getDateOfBirth() {
        MrzDate dateOfBirth = record.dateOfBirth;
        // A missing date stays null instead of being wrapped, so callers must check for null.
        return dateOfBirth != null ? new Date(dateOfBirth) : null;
    }

    @Override
    public MorphoMrzDocumentFormat getDocumentFormat() {
        return MorphoMrzDocumentFormat.getEnum(record.format);
    }

    @Override
    public String getDocumentNumber() {
        return record.documentNumber;
    }

    @Override
    public MorphoMrzDocumentCode getDocumentType() {
        return MorphoMrzDocumentCode.getEnum(record.code);
    }

    @Override
    public Date getExpirationDate() {
        MrzDate expirationDate = record.expirationDate;
        // Handled the same way as the date of birth: null in, null out.
        return expirationDate != null ? new Date(expirationDate) : null;
    }

    @Override
    public String getGivenNames() {
        return record.givenNames;
    }

    @Override
    public String getIssuingCountry() {
        return record.issuingCountry;
    }

    @Override
    public String getNationality() {
        return record.nationality;
    }

    @Override
    public MorphoMrzSex getSex() {
        return MorphoMrzSex.getEnum(record.sex);
    }

    @Override
    public String getSurname() {
        return record.surname;
    }
}

/*
 * A read-only view of a parsed MRZ: two single-character codes, document type and format, issuing
 * country, document number, names, nationality, sex and two dates.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz;

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.Date;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzDocumentCode;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzDocumentFormat;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz.wrapper.MorphoMrzSex;

/** The fields of a parsed machine readable zone. */
public interface IMrzRecord {
    char getCode1();

    char getCode2();

    MorphoMrzDocumentCode getDocumentType();

    MorphoMrzDocumentFormat getDocumentFormat();

    String getIssuingCountry();

    String getDocumentNumber();

    String getSurname();

    String getGivenNames();

    String getNationality();

    /**
     * Dates come as the Date wrapper, which holds the day, month and year taken from the parser.
     */
    Date getDateOfBirth();

    MorphoMrzSex getSex();

    Date getExpirationDate();
}

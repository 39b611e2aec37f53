/*
 * Shared readers for the two-row layouts: each subclass calls readFirstRow, then readSecondRow,
 * then reads its own optional part and, where its layout has a composite digit, calls checkFinal
 * with that digit's index.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

/**
 * The rows shared by the two-row layouts (TD2, TD3, the visas): code, country and name first;
 * number, nationality, birth, sex and expiration second.
 */
abstract class TwoRowRecord extends MrzRecord {

    TwoRowRecord(MrzFormat format) {
        super(format);
    }

    void readFirstRow(String row) {
        readCode(row);
        issuingCountry = MrzParser.field(row, 2, 5);
        // The name runs from position 5 to the end of the row, and splitName drops its trailing
        // fillers.
        readName(row.substring(5));
    }

    void readSecondRow(String row) {
        documentNumber = MrzParser.field(row, 0, 9);
        MrzParser.checkDigit(row, 0, 9, "document number");
        nationality = MrzParser.field(row, 10, 13);
        dateOfBirth = MrzParser.date(row, 13, 19, "birth");
        // Birth's check digit sits at 19, so sex is at 20 and expiration starts at 21.
        sex = MrzSex.fromMrz(row.charAt(20));
        expirationDate = MrzParser.date(row, 21, 27, "expiration");
    }

    /** The composite check digit at 'at' over number, birth, expiration and the optional data. */
    void checkFinal(String row, int at) {
        // For TD3, with at 43, this joins 0 to 9, 13 to 19 and 21 to 42, so nationality and sex
        // are left out.
        MrzParser.checkDigit(row.substring(0, 10) + row.substring(13, 20) + row.substring(21, at), row.charAt(at), "mrz");
    }
}

/*
 * Reads the Slovak identity card from three 34-character rows at TD1-like positions. Only the
 * number and both dates are checked, because no composite digit is read.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

/**
 * The Slovak identity card of three rows of 34 characters, laid out like TD1: code, country,
 * number and optional data; birth, sex, expiration and nationality; the name.
 */
public class SlovakId2_34 extends MrzRecord {
    public String optional;

    public SlovakId2_34() {
        super(MrzFormat.SLOVAK_ID_234);
    }

    @Override
    public void fromMrz(String[] rows) {
        readCode(rows[0]);
        issuingCountry = MrzParser.field(rows[0], 2, 5);
        documentNumber = MrzParser.field(rows[0], 5, 14);
        MrzParser.checkDigit(rows[0], 5, 14, "document number");
        // Optional data fills the rest of row 0, positions 15 to 33.
        optional = MrzParser.field(rows[0], 15, 34);
        dateOfBirth = MrzParser.date(rows[1], 0, 6, "birth");
        sex = MrzSex.fromMrz(rows[1].charAt(7));
        expirationDate = MrzParser.date(rows[1], 8, 14, "expiration");
        nationality = MrzParser.field(rows[1], 15, 18);
        // The whole third row is the name field.
        readName(rows[2]);
    }
}

/*
 * Reads the French identity card from fixed positions of its two 36-character rows, with check
 * digits on the number, the birth date and the whole MRZ.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

/**
 * The French identity card of two rows of 36 characters ("IDFRA"): surname and office in the first
 * row; number, given names, birth and sex in the second. It has no expiration date.
 */
public class FrenchIdCard extends MrzRecord {
    public String optional;

    public FrenchIdCard() {
        super(MrzFormat.FRENCH_ID);
    }

    @Override
    public void fromMrz(String[] rows) {
        readCode(rows[0]);
        issuingCountry = MrzParser.field(rows[0], 2, 5);
        // The layout has no nationality field of its own, so the issuing country is copied into
        // it.
        nationality = issuingCountry;
        surname = MrzParser.field(rows[0], 5, 30).replace('<', ' ').trim();
        optional = MrzParser.field(rows[0], 30, 36);
        documentNumber = MrzParser.field(rows[1], 0, 12);
        MrzParser.checkDigit(rows[1], 0, 12, "document number");
        // A double filler between given names becomes a comma: AB<<CD gives AB, CD.
        givenNames = MrzParser.field(rows[1], 13, 27).replace("<<", ", ").replace('<', ' ').trim();
        dateOfBirth = MrzParser.date(rows[1], 27, 33, "birth");
        // Position 33 holds the birth check digit, so sex is read at 34.
        sex = MrzSex.fromMrz(rows[1].charAt(34));
        // The final digit at 35 covers all of row 0 and row 1 up to that digit.
        MrzParser.checkDigit(rows[0] + rows[1].substring(0, 35), rows[1].charAt(35), "mrz");
    }
}

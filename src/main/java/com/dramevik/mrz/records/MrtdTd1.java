/*
 * Reads a TD1 card: number and optional data from row 0; dates, sex and nationality from row 1;
 * the name from row 2. Check digits cover the number, both dates and the whole card.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

/**
 * An identity card of layout TD1: three rows of 30 characters.
 */
public class MrtdTd1 extends MrzRecord {
    public String optional;
    public String optional2;

    public MrtdTd1() {
        super(MrzFormat.MRTD_TD1);
    }

    @Override
    public void fromMrz(String[] rows) {
        readCode(rows[0]);
        issuingCountry = MrzParser.field(rows[0], 2, 5);
        documentNumber = MrzParser.field(rows[0], 5, 14);
        MrzParser.checkDigit(rows[0], 5, 14, "document number");
        optional = MrzParser.field(rows[0], 15, 30);
        dateOfBirth = MrzParser.date(rows[1], 0, 6, "birth");
        sex = MrzSex.fromMrz(rows[1].charAt(7));
        expirationDate = MrzParser.date(rows[1], 8, 14, "expiration");
        nationality = MrzParser.field(rows[1], 15, 18);
        optional2 = MrzParser.field(rows[1], 18, 29);
        // The composite at 29 covers the number with its digit and optional data, birth and
        // expiration with their digits, and optional2, leaving out sex and nationality.
        MrzParser.checkDigit(rows[0].substring(5, 30) + rows[1].substring(0, 7) + rows[1].substring(8, 15)
                + rows[1].substring(18, 29), rows[1].charAt(29), "mrz");
        readName(rows[2]);
    }
}

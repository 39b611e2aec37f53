/*
 * Reads a TD2 document through the shared two-row readers, then its optional data and the final
 * digit.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.types.MrzFormat;

/**
 * A document of layout TD2: two rows of 36 characters.
 */
public class MrtdTd2 extends TwoRowRecord {
    public String optional;

    public MrtdTd2() {
        super(MrzFormat.MRTD_TD2);
    }

    @Override
    public void fromMrz(String[] rows) {
        readFirstRow(rows[0]);
        readSecondRow(rows[1]);
        // Optional data stops at 35, where the composite check digit sits.
        optional = MrzParser.field(rows[1], 28, 35);
        checkFinal(rows[1], 35);
    }
}

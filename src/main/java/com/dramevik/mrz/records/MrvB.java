/*
 * Reads an MRV-B visa through the shared two-row readers and keeps the rest of row 1 as optional
 * data.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.types.MrzFormat;

/**
 * A visa of layout MRV-B: two rows of 36 characters, no final check digit.
 */
public class MrvB extends TwoRowRecord {
    public String optional;

    public MrvB() {
        super(MrzFormat.MRV_VISA_B);
    }

    @Override
    public void fromMrz(String[] rows) {
        readFirstRow(rows[0]);
        readSecondRow(rows[1]);
        // With no final check digit, the optional data runs to the end of the 36-character row.
        optional = MrzParser.field(rows[1], 28, 36);
    }
}

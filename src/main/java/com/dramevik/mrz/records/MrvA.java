/*
 * Reads an MRV-A visa through the shared two-row readers and keeps the rest of row 1 as optional
 * data.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.types.MrzFormat;

/**
 * A visa of layout MRV-A: two rows of 44 characters, no final check digit.
 */
public class MrvA extends TwoRowRecord {
    public String optional;

    public MrvA() {
        super(MrzFormat.MRV_VISA_A);
    }

    @Override
    public void fromMrz(String[] rows) {
        readFirstRow(rows[0]);
        readSecondRow(rows[1]);
        // With no final check digit, the optional data runs to the end of the 44-character row.
        optional = MrzParser.field(rows[1], 28, 44);
    }
}

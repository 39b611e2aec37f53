/*
 * Reads a TD3 passport through the shared two-row readers, then reads its personal number and the
 * final digit.
 */
package com.dramevik.mrz.records;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.types.MrzFormat;

/**
 * A machine readable passport (layout TD3): two rows of 44 characters.
 */
public class MRP extends TwoRowRecord {
    public String personalNumber;

    public MRP() {
        super(MrzFormat.PASSPORT);
    }

    @Override
    public void fromMrz(String[] rows) {
        readFirstRow(rows[0]);
        readSecondRow(rows[1]);
        // Characters 28 to 41 hold the personal number, with its check digit at 42 and the
        // composite digit at 43.
        personalNumber = MrzParser.field(rows[1], 28, 42);
        MrzParser.checkDigit(rows[1], 28, 42, "personal number");
        checkFinal(rows[1], 43);
    }
}

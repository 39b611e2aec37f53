/*
 * Each layout constant fixes a row count and a row length. get picks the layout for MRZ text that
 * has already been split into rows.
 */
package com.dramevik.mrz.types;

/**
 * The MRZ layouts that the parser reads, with their number of rows and columns.
 */
public enum MrzFormat {
    MRTD_TD1(3, 30),
    MRTD_TD2(2, 36),
    PASSPORT(2, 44),
    MRV_VISA_A(2, 44),
    MRV_VISA_B(2, 36),
    SLOVAK_ID_234(3, 34),
    FRENCH_ID(2, 36);

    private final int rows;
    private final int columns;

    MrzFormat(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /** The layout of the given rows: by their count and length, then by the document code. */
    public static MrzFormat get(String[] rows) {
        // The checks run in this order and compare only the number of rows and the length of the
        // first row, so the lengths of the other rows are never checked.
        if (rows.length == 3 && rows[0].length() == 30) {
            return MRTD_TD1;
        }
        if (rows.length == 3 && rows[0].length() == 34) {
            return SLOVAK_ID_234;
        }
        if (rows.length == 2 && rows[0].length() == 44) {
            // Both 44-column layouts have 2 rows, so only a leading 'V' tells a visa from a
            // passport.
            return rows[0].charAt(0) == 'V' ? MRV_VISA_A : PASSPORT;
        }
        if (rows.length == 2 && rows[0].length() == 36) {
            // This test runs before the 'V' test, so any 2×36 block whose first row starts with
            // "IDFRA" becomes FRENCH_ID.
            if (rows[0].startsWith("IDFRA")) {
                return FRENCH_ID;
            }
            return rows[0].charAt(0) == 'V' ? MRV_VISA_B : MRTD_TD2;
        }
        // Any other shape gives null, for example 3 rows of 36 columns or an empty array.
        return null;
    }
}

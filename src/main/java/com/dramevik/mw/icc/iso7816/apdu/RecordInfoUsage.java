/*
 * Maps the low three bits of a record command's P2 to a record usage. Each constant's bits equal
 * its ordinal, so bits and array position line up.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public enum RecordInfoUsage {
    ID_FIRST(0),
    ID_LAST(1),
    ID_NEXT(2),
    ID_PREVIOUS(3),
    RECNUM(4),
    RECNUM_TO_LAST(5),
    RECNUM_FROM_LAST(6);
    
    public int bits;
    
    private RecordInfoUsage(int bits) {
        this.bits = bits;
    }
    
    public static RecordInfoUsage fromP2(int p2) {
        // For example, p2 0x0C masks to 4 and gives RECNUM. The value 7 has no constant, so it is
        // rejected before indexing values().
        final int checkedBits = p2 & 0x07;
        if (checkedBits == 0x07) {
            throw new RuntimeException("p2");
        }
        return values()[checkedBits];
    }
}

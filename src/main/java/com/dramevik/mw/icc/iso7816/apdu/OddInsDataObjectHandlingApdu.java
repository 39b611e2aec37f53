/*
 * Base for odd-INS data object commands that carry a 16-bit file id in P1-P2, high byte as P1 and
 * low byte as P2; e.g. CURRENT_DF 0x3FFF gives P1 0x3F and P2 0xFF.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public abstract class OddInsDataObjectHandlingApdu extends ClsInsApdu {
    public int fileId;
    public static final int CURRENT_EF = 0x0000;
    public static final int CURRENT_DF = 0x3fff;

    @Override
    public int getP1() {
        return this.fileId >> 8;
    }

    @Override
    public int getP2() {
        return this.fileId & 0xFF;
    }

    /**
     * Leaves the file id at 0, the same value as CURRENT_EF.
     */
    public OddInsDataObjectHandlingApdu(Cls cls, int ins) {
        super(cls, ins);
        this.fileId = 0;
    }

    public OddInsDataObjectHandlingApdu(Cls cls, int ins, int fileId) {
        super(cls, ins);
        // Only this constructor range-checks the id, which keeps both P1 and P2 within a byte.
        CommandApdu.checkRange(fileId, 0, 0xFFFF, "file id");
        this.fileId = fileId;
    }
}

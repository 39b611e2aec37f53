/*
 * Keeps the offset and optional SFI shared by binary-EF commands and encodes them into P1 and P2.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

/**
 * Base class for commands on a binary EF, addressed by offset and an optional
 * SFI.
 */

public abstract class BinaryOpApdu extends ClsInsApdu {

    public int offset;

    public Sfi sfi;

    public BinaryOpApdu(Cls cls, int ins, int offset) {
        super(cls, ins);
        checkRange(offset, 0x0000, 0x7FFF, "offset");
        this.offset = offset;
    }

    public BinaryOpApdu(Cls cls, int ins, Sfi sfi, int offset) {
        super(cls, ins);
        // With an SFI, the offset must fit in P2 alone, so it is limited to one byte.
        checkRange(offset, 0x00, 0xFF, "offset");
        this.sfi = sfi;
        this.offset = offset;
    }

    @Override
    public int getP1() {
        // Without an SFI, offset 0x1234 gives P1 0x12 and P2 0x34; with SFI 5, P1 is 0x85.
        return sfi != null ? sfi.getValue() | 0x80 : offset >> 8;
    }

    @Override
    public int getP2() {
        return (offset & 0xFF);
    }
}

/*
 * Builds a read-binary command (INS 0xB0) that reads either by offset or by SFI plus P1-P2,
 * leaving that addressing to BinaryOpApdu. Every constructor validates Ne with checkNe before
 * storing it.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Sfi;

public class ReadBinaryApdu extends BinaryOpApdu {
    public final static int INS = 0xB0;

    /**
     * This is a primitive int, so unlike the commands that keep Ne as an Integer, getNe never
     * returns null here.
     */
    public int ne;

    public ReadBinaryApdu(int offset, int ne) {
        super(Cls.CLS_00, INS, offset);
        checkNe(ne);
        this.ne = ne;
    }

    public ReadBinaryApdu(Cls cls, int offset, int ne) {
        super(cls, INS, offset);
        checkNe(ne);
        this.ne = ne;
    }

    public ReadBinaryApdu(Cls cls, Sfi sfi, int p1p2, int ne) {
        super(cls, INS, sfi, p1p2);
        checkNe(ne);
        this.ne = ne;
    }

    public ReadBinaryApdu(Sfi source, int offset, int ne) {
        super(Cls.CLS_00, INS, source, offset);
        checkNe(ne);
        this.ne = ne;
    }

    @Override
    public Integer getNe() {
        return ne;
    }
}

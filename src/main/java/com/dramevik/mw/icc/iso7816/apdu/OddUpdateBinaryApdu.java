/*
 * Builds an UPDATE BINARY command with odd INS 0xD7 whose data field is an Offset element followed
 * by a discretionary data element holding the bytes to write. The target is either a file id split
 * across P1-P2 or, when an Sfi is given, P1 0 with the SFI value in P2. Whether the sfi field is
 * null picks the form.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.DiscretionaryData;
import com.dramevik.mw.icc.iso7816.type.Offset;
import com.dramevik.mw.icc.iso7816.type.Sfi;

public class OddUpdateBinaryApdu extends ClsInsApdu {
    public static final int INS = 0xD7;
    public int fileId;
    public Offset offset;
    public DiscretionaryData data;
    public Sfi sfi;

    @Override
    public byte[] getCommandData() {
        // Offset first, then data; each getBerElement call returns the next free index.
        byte[] w = new byte[this.offset.getBerElementLength() + this.data.getBerElementLength()];
        int ofs = 0;
        ofs = this.offset.getBerElement(w, ofs);
        ofs = this.data.getBerElement(w, ofs);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.offset.getBerElementLength() + this.data.getBerElementLength();
    }

    @Override
    public int getP1() {
        // Once sfi is set, the file id is ignored.
        return this.sfi == null ? (this.fileId & 0xFFFF) >> 8 : 0;
    }

    @Override
    public int getP2() {
        return this.sfi == null ? this.fileId & 0xFF : this.sfi.getValue();
    }

    public OddUpdateBinaryApdu(int fileId, int offset, byte[] data) {
        super(Cls.CLS_00, INS);
        this.fileId = fileId;
        this.offset = new Offset(offset);
        this.data = new DiscretionaryData(data);
    }

    public OddUpdateBinaryApdu(Sfi sfi, int offset, byte[] data) {
        super(Cls.CLS_00, INS);
        this.sfi = sfi;
        this.offset = new Offset(offset);
        this.data = new DiscretionaryData(data);
    }
}

/*
 * Builds a WRITE BINARY command with odd INS 0xD1. The data field is an Offset element followed by
 * a discretionary data element, and the file id is split across P1 and P2.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.DiscretionaryData;
import com.dramevik.mw.icc.iso7816.type.Offset;

public class OddWriteBinaryApdu extends ClsInsApdu {
    public static final int INS = 0xD1;
    public int fileId;
    public Offset offset;
    public DiscretionaryData data;

    @Override
    public byte[] getCommandData() {
        // Sized to both encodings; each getBerElement call returns the index after its element, so
        // the data starts right after the offset.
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
        // e.g. file id 0x0102 gives P1 0x01 and P2 0x02; masking to 16 bits keeps P1 within one
        // byte.
        return (this.fileId & 0xFFFF) >> 8;
    }

    @Override
    public int getP2() {
        return this.fileId & 0xFF;
    }

    public OddWriteBinaryApdu(int fileId, int offset, byte[] data) {
        super(Cls.CLS_00, INS);
        this.fileId = fileId;
        this.offset = new Offset(offset);
        this.data = new DiscretionaryData(data);
    }
}

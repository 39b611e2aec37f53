/*
 * Builds a READ BINARY command with odd INS 0xB1 whose data field is an Offset element encoding
 * the start position. The file id fills P1-P2 and ne gives the expected length.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.Offset;
import com.dramevik.mw.icc.iso7816.type.Sfi;

public class OddReadBinaryApdu extends ClsInsApdu {
    public int ne;
    public Offset offset;
    public int fileId;
    public static final int INS = 0xB1;

    @Override
    public byte[] getCommandData() {
        byte[] w = new byte[this.offset.getBerElementLength()];
        this.offset.getBerElement(w, 0);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.offset.getBerElementLength();
    }

    @Override
    public Integer getNe() {
        return this.ne;
    }

    @Override
    public int getP1() {
        // Masking to 16 bits first keeps P1 within a byte; e.g. file id 0x1234 gives P1 0x12 and
        // P2 0x34.
        return (this.fileId & 0xFFFF) >> 8;
    }

    @Override
    public int getP2() {
        return this.fileId & 0xFF;
    }

    public OddReadBinaryApdu(int offset) {
        this(0, offset);
    }

    public OddReadBinaryApdu(Sfi sfi, int offset) {
        // The SFI value is used as the file id, so a value below 256 lands in P2 with P1 0.
        this(sfi.getValue(), offset);
    }

    public OddReadBinaryApdu(int fileId, int offset, int numberOfReadBytes) {
        this(fileId, offset);
        this.ne = numberOfReadBytes;
    }

    public OddReadBinaryApdu(int fileId, int offset) {
        super(Cls.CLS_00, INS);
        this.fileId = fileId;
        this.offset = new Offset(offset);
        // Without an explicit count the expected length is 0 rather than null, so getNe always
        // returns a number.
        this.ne = 0;
    }
}

/*
 * Builds a PUT DATA command with odd INS 0xDB whose data field is the BER encoding of one data
 * element. The file id placed in P1-P2 is 0 unless p1p2 is given, and only a given value is
 * range-checked.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;

public class OddPutDataApdu extends OddInsDataObjectHandlingApdu {
    public DataElement data;
    public static final int INS = 0xDB;

    @Override
    public byte[] getCommandData() {
        // data must be set; every constructor takes it as an argument.
        byte[] w = new byte[this.data.getBerElementLength()];
        this.data.getBerElement(w, 0);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.data.getBerElementLength();
    }

    public OddPutDataApdu(DataElement data) {
        super(Cls.CLS_00, INS);
        this.data = data;
    }

    /**
     * e.g. p1p2 0x0102 yields P1 0x01 and P2 0x02.
     */
    public OddPutDataApdu(int p1p2, DataElement data) {
        super(Cls.CLS_00, INS, p1p2);
        this.data = data;
    }

    public OddPutDataApdu(Cls cls, DataElement data) {
        super(cls, INS);
        this.data = data;
    }

    public OddPutDataApdu(Cls cls, int p1p2, DataElement data) {
        super(cls, INS, p1p2);
        this.data = data;
    }
}

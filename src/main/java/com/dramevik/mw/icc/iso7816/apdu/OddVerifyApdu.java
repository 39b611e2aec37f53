/*
 * Builds a VERIFY command with odd INS 0x21 whose data field is the BER encoding of one element;
 * an optional qualifier is handed to ReferenceDataApdu.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;

public class OddVerifyApdu extends ReferenceDataApdu {
    public DataElement data;
    public static final int INS = 0x21;

    @Override
    public byte[] getCommandData() {
        // data is required, since both getCommandData and getNc dereference it.
        byte[] w = new byte[this.data.getBerElementLength()];
        this.data.getBerElement(w, 0);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.data.getBerElementLength();
    }

    public OddVerifyApdu(DataElement data) {
        super(Cls.CLS_00, INS);
        this.data = data;
    }

    public OddVerifyApdu(DataElement data, ReferenceDataQualifier qualifier) {
        super(Cls.CLS_00, INS, qualifier);
        this.data = data;
    }
}

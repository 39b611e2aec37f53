/*
 * Builds an INTERNAL AUTHENTICATE command (INS 0x88) carrying one dynamic authentication template
 * as its data field. The noResponse flag decides the expected length: false asks for NE_ALL, true
 * requests none at all. The class byte and qualifier are passed to ReferenceDataApdu.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

public class OddInternalAuthenticateApdu extends ReferenceDataApdu {
    public boolean noResponse;
    public DynamicAuthenticationTemplate data;
    public static final int INS = 0x88;

    @Override
    public byte[] getCommandData() {
        // Needs a non-null template; only getNc tolerates null, by reporting no data field.
        byte[] w = new byte[this.data.getBerElementLength()];
        this.data.getBerElement(w, 0);
        return w;
    }

    @Override
    public Integer getNc() {
        return this.data == null ? null : this.data.getBerElementLength();
    }

    @Override
    public Integer getNe() {
        // Only the two-argument constructor can set noResponse; the other constructors keep false
        // and therefore NE_ALL.
        return this.noResponse ? null : CommandApdu.NE_ALL;
    }

    public OddInternalAuthenticateApdu(DynamicAuthenticationTemplate data, boolean noResponse) {
        super(Cls.CLS_00, INS);
        this.data = data;
        this.noResponse = noResponse;
    }

    public OddInternalAuthenticateApdu(DynamicAuthenticationTemplate data) {
        super(Cls.CLS_00, INS);
        this.data = data;
    }

    public OddInternalAuthenticateApdu(ReferenceDataQualifier qualifier, DynamicAuthenticationTemplate data) {
        super(Cls.CLS_00, INS, qualifier);
        this.data = data;
    }

    public OddInternalAuthenticateApdu(Cls cls, DynamicAuthenticationTemplate data) {
        super(cls, INS);
        this.data = data;
    }
}

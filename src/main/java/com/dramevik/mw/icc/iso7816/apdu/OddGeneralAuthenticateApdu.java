/*
 * Builds a GENERAL AUTHENTICATE command (INS 0x87) whose data field is one dynamic authentication
 * template. The expected length starts as NE_ALL and can be dropped through the omitExpectedLength
 * flag or replaced with setNe. P1 is the algorithm reference, which stays 0 unless the constructor
 * taking algoRef is used. The class byte and qualifier are handed to ReferenceDataApdu.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

public class OddGeneralAuthenticateApdu extends ReferenceDataApdu {
    public DynamicAuthenticationTemplate data;
    /**
     * Set to null by omitExpectedLength so that no expected length is requested.
     */
    public Integer ne = CommandApdu.NE_ALL;
    public int algoRef;
    public static final int INS = 0x87;

    @Override
    public byte[] getCommandData() {
        // Requires data to be non-null, unlike getNc, which reports null for a missing template.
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
        return this.ne;
    }

    public void setNe(Integer ne) {
        this.ne = ne;
    }

    @Override
    public int getP1() {
        return this.algoRef;
    }

    public OddGeneralAuthenticateApdu(DynamicAuthenticationTemplate data, boolean omitExpectedLength) {
        super(Cls.CLS_00, INS);
        this.data = data;
        if (omitExpectedLength) {
            this.ne = null;
        }
    }

    public OddGeneralAuthenticateApdu(DynamicAuthenticationTemplate data) {
        super(Cls.CLS_00, INS);
        this.data = data;
    }

    public OddGeneralAuthenticateApdu(ReferenceDataQualifier qualifier, DynamicAuthenticationTemplate data) {
        super(Cls.CLS_00, INS, qualifier);
        this.data = data;
    }

    public OddGeneralAuthenticateApdu(Cls cls, DynamicAuthenticationTemplate data) {
        super(cls, INS);
        this.data = data;
    }

    public OddGeneralAuthenticateApdu(int algoRef, ReferenceDataQualifier qualifier, DynamicAuthenticationTemplate data) {
        super(Cls.CLS_00, INS, qualifier);
        // Checked here because the value is returned unchanged as P1, a single byte.
        CommandApdu.checkRange(algoRef, 0, 255, "algorithm reference");
        this.algoRef = algoRef;
        this.data = data;
    }
}

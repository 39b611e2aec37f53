/*
 * Builds a RESET RETRY COUNTER command with odd INS 0x2D. The data field is either the new PIN
 * element alone or the resetting code followed by the new PIN, and getNc mirrors that choice. The
 * two-argument constructor selects the P1-P2 for use with a resetting code, the one-argument
 * constructor the other constant, and the four-argument one takes P1 and P2 as given.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;

public class OddResetRetryCounterApdu extends OddInsDataObjectHandlingApdu {
    public static final int P1P2_WITH_PUK = 0x0000;
    /**
     * The superclass splits this into P1 0x02 and P2 0x00.
     */
    public static final int P1P2_WITHOUT_PUK = 0x0200;
    public DataElement resettingCode;
    public DataElement newPinData;
    public static final int INS = 0x2D;

    @Override
    public byte[] getCommandData() {
        // newPinData is required in every mode, while resettingCode is optional.
        if (this.resettingCode == null) {
            return this.newPinData.getBerElement();
        }
        // The resetting code's encoding comes first, followed directly by the new PIN's.
        byte[] w = new byte[this.resettingCode.getBerElementLength() + this.newPinData.getBerElementLength()];
        System.arraycopy(this.resettingCode.getBerElement(), 0, w, 0, this.resettingCode.getBerElementLength());
        System.arraycopy(this.newPinData.getBerElement(), 0, w, this.resettingCode.getBerElementLength(),
            this.newPinData.getBerElementLength());
        return w;
    }

    @Override
    public Integer getNc() {
        return this.resettingCode == null ? this.newPinData.getBerElementLength() :
            (this.newPinData.getBerElementLength() + this.resettingCode.getBerElementLength());
    }

    public OddResetRetryCounterApdu(DataElement resettingCode, DataElement newPinData) {
        super(Cls.CLS_00, INS, P1P2_WITH_PUK);
        this.newPinData = newPinData;
        this.resettingCode = resettingCode;
    }

    public OddResetRetryCounterApdu(DataElement newPinData) {
        super(Cls.CLS_00, INS, P1P2_WITHOUT_PUK);
        this.newPinData = newPinData;
    }

    public OddResetRetryCounterApdu(DataElement resettingCode, DataElement newPinData, int p1, int p2) {
        // p2 must lie in 0..255 because it is ORed in unmasked; e.g. p1 0x00 and p2 0x81 give
        // 0x0081.
        super(Cls.CLS_00, INS, (p1 << 8) | p2);
        this.newPinData = newPinData;
        this.resettingCode = resettingCode;
    }
}

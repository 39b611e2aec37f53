/*
 * Builds a CHANGE REFERENCE DATA command (INS 0x25) whose data field carries reference data as
 * BER-TLV elements. Given only a new value, the command uses the initialization P1-P2; given an
 * old and a new value, it uses the update P1-P2; a third constructor takes P1 and P2 directly.
 * getCommandData and getNc both branch on whether oldReferenceData is null, so the body and its
 * announced length stay in step.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;

public class OddChangeReferenceDataApdu extends OddInsDataObjectHandlingApdu {
    public static final int P1P2_UPDATE = 0x0000;
    /**
     * The superclass splits this into P1 0x01 and P2 0x00; the update constant gives P1 and P2
     * both 0x00.
     */
    public static final int P1P2_INITIALIZATION = 0x0100;
    public DataElement oldReferenceData;
    public DataElement newReferenceData;
    public static final int INS = 0x25;

    @Override
    public byte[] getCommandData() {
        // Without an old value the new element's BER encoding is the whole body; newReferenceData
        // must be set in every mode.
        if (this.oldReferenceData == null) {
            return this.newReferenceData.getBerElement();
        }
        // Old element first, then new, in one array sized to both encodings.
        byte[] w = new byte[this.oldReferenceData.getBerElementLength() + this.newReferenceData.getBerElementLength()];
        System.arraycopy(this.oldReferenceData.getBerElement(), 0, w, 0, this.oldReferenceData.getBerElementLength());
        System.arraycopy(this.newReferenceData.getBerElement(), 0, w, this.oldReferenceData.getBerElementLength(),
            this.newReferenceData.getBerElementLength());
        return w;
    }

    @Override
    public Integer getNc() {
        return this.oldReferenceData == null ? this.newReferenceData.getBerElementLength() :
            (this.newReferenceData.getBerElementLength() + this.oldReferenceData.getBerElementLength());
    }

    public OddChangeReferenceDataApdu(DataElement newReferenceData) {
        super(Cls.CLS_00, INS, P1P2_INITIALIZATION);
        this.newReferenceData = newReferenceData;
    }

    public OddChangeReferenceDataApdu(DataElement oldReferenceData, DataElement newReferenceData) {
        super(Cls.CLS_00, INS, P1P2_UPDATE);
        this.newReferenceData = newReferenceData;
        this.oldReferenceData = oldReferenceData;
    }

    public OddChangeReferenceDataApdu(DataElement oldReferenceData, DataElement newReferenceData, int p1, int p2) {
        // p2 is ORed in unmasked, so it must lie in 0..255 to leave P1 intact; e.g. p1 0x01 and p2
        // 0x81 give 0x0181, which the superclass range-checks against 0..0xFFFF.
        super(Cls.CLS_00, INS, (p1 << 8) | p2);
        this.newReferenceData = newReferenceData;
        this.oldReferenceData = oldReferenceData;
    }
}

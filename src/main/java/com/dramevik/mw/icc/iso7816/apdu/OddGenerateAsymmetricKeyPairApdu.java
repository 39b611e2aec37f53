/*
 * Builds a GENERATE ASYMMETRIC KEY PAIR command (INS 0x47) whose data field is the control
 * reference templates of crtList, concatenated in list order. P1 comes from generationControl,
 * which defaults to NO_INFO. getNc and getCommandData sum the same element lengths, so they agree
 * whenever the list is non-empty.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.sm.ControlReferenceTemplate;

import java.util.Arrays;
import java.util.List;

public class OddGenerateAsymmetricKeyPairApdu
        extends ClsInsApdu {
    public List<ControlReferenceTemplate> crtList;
    public AsymmetricKeyGenerationControl generationControl = AsymmetricKeyGenerationControl.NO_INFO;
    public static final int INS = 0x47;

    @Override
    public byte[] getCommandData() {
        // The first pass sizes the buffer and the second writes each element; getBerElement
        // returns the offset just past what it wrote, which chains the elements.
        int len = 0;
        for (ControlReferenceTemplate dataObject : this.crtList) {
            len += dataObject.getBerElementLength();
        }
        byte[] bytes = new byte[len];
        int offset = 0;
        for (ControlReferenceTemplate dataObject : this.crtList) {
            offset = dataObject.getBerElement(bytes, offset);
        }
        return bytes;
    }

    @Override
    public Integer getNc() {
        // An empty or absent list means no data field, reported as null rather than 0.
        if (this.crtList == null || this.crtList.size() == 0) {
            return null;
        }
        int len = 0;
        for (ControlReferenceTemplate dataObject : this.crtList) {
            len += dataObject.getBerElementLength();
        }
        return len;
    }

    @Override
    public int getP1() {
        return this.generationControl.getP1();
    }

    public OddGenerateAsymmetricKeyPairApdu(Cls cls, ControlReferenceTemplate data) {
        super(cls, INS);
        // Arrays.asList gives a fixed-size list holding just this template.
        this.crtList = Arrays.asList(data);
    }
}

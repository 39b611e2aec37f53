/*
 * Models the key agreement control reference template under the KAT tag. Its static table lists
 * the seven child element types that may appear, and getElementFactory returns that table as a
 * factory. The four-argument constructor keeps whichever tag it is given, such as TAG or TAG_CC.
 * The varargs constructor always uses the plain KAT tag.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IndirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.crt.UsageQualifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the ASN.1 type {@code KeyAgreementCRT}.
 */
public class KeyAgreementCRT extends ControlReferenceTemplate {

    public static final BerTag TAG = CrtTag.KAT.getTag();

    /**
     * The plain tag plus one, as computed in CrtTag.
     */
    public static final BerTag TAG_CC = CrtTag.KAT.getTagCc();

    public static DataElementFactory elementFactory;

    static {
        // Key references here are only indirect, with no DirectReference entry; IfdRandom and
        // UsageQualifier are included.
        Map<BerTag, Class<? extends DataElement>> map = new HashMap<>();

        map.put(CryptographicMechanismReference.TAG, CryptographicMechanismReference.class);
        map.put(FileReference.TAG, FileReference.class);
        map.put(DfName.TAG, DfName.class);
        map.put(IndirectReference.TAG, IndirectReference.class);
        map.put(KeyUsageTemplate.TAG, KeyUsageTemplate.class);
        map.put(IfdRandom.TAG, IfdRandom.class);
        map.put(UsageQualifier.TAG, UsageQualifier.class);

        // Built once when the class loads; every instance shares it through getElementFactory.
        elementFactory = new MapDataElementFactory(map);
    }

    /**
     * Create instance.
     *
     * @param tag the tag
     * @param value to value
     * @param offset offset to start reading from
     * @param length the length
     */
    public KeyAgreementCRT(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param elements list of data element
     */
    public KeyAgreementCRT(DataElement... elements) {
        super(CrtTag.KAT, elements);
    }

    @Override
    public DataElementFactory getElementFactory() {
        return KeyAgreementCRT.elementFactory;
    }
}

/*
 * Models the digital signature control reference template under the DST tag. A static table maps
 * each allowed child tag to its element class, and getElementFactory hands that table out as a
 * factory. The four-argument constructor takes an encoded body with a tag chosen by the caller.
 * The varargs constructor assembles a template from elements that are already built.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DfName;
import com.dramevik.mw.icc.iso7816.type.sm.crt.DirectReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.FileReference;
import com.dramevik.mw.icc.iso7816.type.sm.crt.IfdRandom;
import com.dramevik.mw.icc.iso7816.type.sm.crt.KeyUsageTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the ASN.1 type {@code DigitalSignatureCRT}.
 */
public class DigitalSignatureCRT extends ControlReferenceTemplate {

    public static final BerTag TAG = CrtTag.DST.getTag();

    /**
     * One above TAG, the command-chaining form of the same template.
     */
    public static final BerTag TAG_CC = CrtTag.DST.getTagCc();

    public static DataElementFactory elementFactory;

    static {
        // Six child types. Unlike the key agreement table, it includes DirectReference and has no
        // IndirectReference or UsageQualifier entry.
        Map<BerTag, Class<? extends DataElement>> map = new HashMap<>();

        map.put(CryptographicMechanismReference.TAG, CryptographicMechanismReference.class);
        map.put(FileReference.TAG, FileReference.class);
        map.put(DfName.TAG, DfName.class);
        map.put(DirectReference.TAG, DirectReference.class);
        map.put(IfdRandom.TAG, IfdRandom.class);
        map.put(KeyUsageTemplate.TAG, KeyUsageTemplate.class);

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
    public DigitalSignatureCRT(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param elements list of data element
     */
    public DigitalSignatureCRT(DataElement... elements) {
        // Always uses the plain DST tag; within this class, the chaining tag can be set only
        // through the four-argument constructor.
        super(CrtTag.DST, elements);
    }

    @Override
    public DataElementFactory getElementFactory() {
        // Built once when the class loads and shared by every instance.
        return DigitalSignatureCRT.elementFactory;
    }
}

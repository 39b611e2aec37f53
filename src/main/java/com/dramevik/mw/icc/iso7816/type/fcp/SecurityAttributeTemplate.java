/*
 * Declares the security attribute template, tag 0xAB, and the tag-to-class map used for its
 * children. A static block registers the access mode byte, the command header descriptions, the
 * always, never and byte security conditions, the AND, OR and NOT combinators and four CRT
 * classes. It then wraps the map in one factory, which every instance returns from
 * getElementFactory. The three constructors differ only in where the children come from, and all
 * of them fix the tag to 0xAB.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AndTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.CommandHeaderDescription;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.NotTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.OrTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionAlways;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionNever;
import com.dramevik.mw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mw.icc.iso7816.type.sm.CrtTag;
import com.dramevik.mw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mw.icc.iso7816.type.sm.DigitalSignatureCRT;

import java.util.HashMap;
import java.util.List;

/**
 * ISO template for security attributes, Tag='AB'.
 */
public class SecurityAttributeTemplate extends Template {
    public static final BerTag TAG = new BerTag(0xAB);
    public static DataElementFactory elementFactory;

    static {
        // The map is a local variable, so every registration must be made inside this block,
        // before the factory is built from it.
        HashMap<BerTag, Class<? extends DataElement>> map = new HashMap<>();
        map.put(AccessModeByte.TAG, AccessModeByte.class);
        // makeTag adds the bitmap to 0x80, so bitmap 8 (CLA alone) gives 0x88 and bitmap 15 (CLA,
        // INS, P1, P2) gives 0x8F. The nine bitmaps registered are 4 to 7 and 12 to 15, which all
        // include INS, plus 8 for CLA alone. Tag 0x80 (bitmap 0) is already taken by the access
        // mode byte above.
        map.put(CommandHeaderDescription.makeTag(8), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(12), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(14), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(13), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(15), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(4), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(6), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(5), CommandHeaderDescription.class);
        map.put(CommandHeaderDescription.makeTag(7), CommandHeaderDescription.class);
        map.put(SecurityConditionAlways.TAG, SecurityConditionAlways.class);
        map.put(SecurityConditionNever.TAG, SecurityConditionNever.class);
        map.put(SecurityConditionByte.TAG, SecurityConditionByte.class);
        map.put(OrTemplate.TAG, OrTemplate.class);
        map.put(NotTemplate.TAG, NotTemplate.class);
        map.put(AndTemplate.TAG, AndTemplate.class);
        map.put(CrtTag.AT.getTag(), AuthenticationCRT.class);
        map.put(CrtTag.CT.getTag(), ConfidentialityCRT.class);
        map.put(CrtTag.CCT.getTag(), CryptographicChecksumCRT.class);
        map.put(CrtTag.DST.getTag(), DigitalSignatureCRT.class);
        elementFactory = new MapDataElementFactory(map);
    }

    public SecurityAttributeTemplate(List<DataElement> elementList) {
        super(TAG, elementList);
    }

    public SecurityAttributeTemplate(byte[] array, int start, int length) {
        super(TAG, array, start, length);
    }

    public SecurityAttributeTemplate(DataElement... elements) {
        super(TAG, elements);
    }

    /**
     * Returns the shared static factory rather than one per instance, so every instance resolves
     * child tags through the same map.
     */
    @Override
    public DataElementFactory getElementFactory() {
        return elementFactory;
    }
}

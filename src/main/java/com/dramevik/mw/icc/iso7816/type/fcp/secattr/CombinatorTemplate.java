/*
 * Shared base for the AND, OR and NOT security condition templates, holding one static tag map
 * built once. The map lists ten child tags: the always, never and byte conditions, the three
 * combinators themselves so they can nest, and four CRT classes. getComponentSet and
 * getElementFactory both draw on that one factory, so every subclass accepts the same children;
 * the tag itself comes from the subclass constructor.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.Template;
import com.dramevik.mw.icc.iso7816.type.sm.AuthenticationCRT;
import com.dramevik.mw.icc.iso7816.type.sm.ConfidentialityCRT;
import com.dramevik.mw.icc.iso7816.type.sm.CryptographicChecksumCRT;
import com.dramevik.mw.icc.iso7816.type.sm.DigitalSignatureCRT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data object for security condition combinators.
 * This is an ASN.1 template containing tagged security conditions.
 */
public class CombinatorTemplate extends Template {
    public static Map<BerTag, Class<? extends DataElement>> tagMap = new HashMap<>();
    public static DataElementFactory elementFactory;

    static {
        // The keys are literals that must equal each class's TAG constant, 0x90 for Always through
        // 0xAF for And, or that class would not be found under its own tag.
        tagMap.put(new BerTag(0x90), SecurityConditionAlways.class);
        tagMap.put(new BerTag(0x97), SecurityConditionNever.class);
        tagMap.put(new BerTag(0x9E), SecurityConditionByte.class);
        tagMap.put(new BerTag(0xA0), OrTemplate.class);
        tagMap.put(new BerTag(0xA7), NotTemplate.class);
        tagMap.put(new BerTag(0xAF), AndTemplate.class);
        tagMap.put(new BerTag(0xA4), AuthenticationCRT.class);
        tagMap.put(new BerTag(0xB8), ConfidentialityCRT.class);
        tagMap.put(new BerTag(0xB4), CryptographicChecksumCRT.class);
        tagMap.put(new BerTag(0xB6), DigitalSignatureCRT.class);
        elementFactory = new MapDataElementFactory(tagMap);
    }

    public CombinatorTemplate(BerTag tag, List<DataElement> elements) {
        super(tag, elements);
    }

    public CombinatorTemplate(BerTag tag, byte[] array, int offset, int length) {
        super(tag, array, offset, length);
    }

    public CombinatorTemplate(BerTag tag, DataElement... elements) {
        super(tag, elements);
    }

    /**
     * Access mode bytes and command header descriptions are not in this set, so a combinator
     * accepts only conditions, combinators and CRTs.
     */
    @Override
    public Set<BerTag> getComponentSet() {
        return elementFactory.getTagSet();
    }

    @Override
    public DataElementFactory getElementFactory() {
        return elementFactory;
    }

}

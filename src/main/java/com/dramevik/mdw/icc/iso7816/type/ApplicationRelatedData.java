/*
 * Template under tag 6E that holds an effective date and an expiration date, in that order when
 * built from the two elements. When it is parsed, child tags are turned into classes through a map
 * that lists only 5F25 and 5F24. Both getters look their element up by class with
 * getOptionalElement, so either date may be absent.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.Map;

public class ApplicationRelatedData extends Template {
    public static final Tag tag = new Tag(0x6E);

    /**
     * Built once when the class loads and shared by all instances; getElementFactory hands it to
     * the Template base during decoding.
     */
    private static ElementDecoder tagClasses;
    static {
        Map<Tag, Class <? extends DataElement>> tagClasses = new
            HashMap<Tag, Class <? extends DataElement>>();
        tagClasses.put(ApplicationEffectiveDate.tag,
                ApplicationEffectiveDate.class);
        tagClasses.put(ApplicationExpirationDate.tag,
                ApplicationExpirationDate.class);
        ApplicationRelatedData.tagClasses
            = new MapElementDecoder(tagClasses);
    }

    public ApplicationRelatedData(
           ApplicationEffectiveDate date,
           ApplicationExpirationDate expirationDate) {
        super(tag, date, expirationDate);
    }

    public ApplicationRelatedData(
           byte [] data, int dataIndex, int dataLength) {
        super(tag, data, dataIndex, dataLength);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return tagClasses; 
    }

    public ApplicationEffectiveDate getEffectiveDate() {
        return getOptionalElement(ApplicationEffectiveDate.class);
    }

    public ApplicationExpirationDate getExpirationDate() {
        return getOptionalElement(ApplicationExpirationDate.class);
    }
}

package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.Tag2;

public enum ControlTemplateTag {
    /**
     * Each constant gives the base tag. The alternate tag is always that value plus one, for
     * example CCT gives 0xB4 and 0xB5.
     */
    AT(0xA4), KAT(0xA6), HT(0xAA), CCT(0xB4), DST(0xB6), CT(0xB8);

    private Tag2 tag;
    private Tag2 tagAlt;

    private ControlTemplateTag(int i) {
        tag = new Tag2(i);
        tagAlt = new Tag2(i + 1);
    }

    /**
     * @return the tag
     */
    public final Tag2 getTag() {
        return tag;
    }

    /**
     * @return the tagAlt
     */
    public final Tag2 getTagAlt() {
        return tagAlt;
    }
}

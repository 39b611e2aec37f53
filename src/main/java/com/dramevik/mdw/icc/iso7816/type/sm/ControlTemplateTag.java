/*
 * Enumerates six template tag codes; each constant builds a Tag from its code and an alternate Tag
 * from the code plus one, so CCT gives 0xB4 and 0xB5.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.Tag;

public enum ControlTemplateTag {
    AT(0xA4), KAT(0xA6), HT(0xAA), CCT(0xB4), DST(0xB6), CT(0xB8);

    private Tag tag;
    private Tag tagAlt;

    private ControlTemplateTag(int i) {
        tag = new Tag(i);
        tagAlt = new Tag(i + 1);
    }

    /**
     * @return the tag
     */
    public final Tag getTag() {
        return tag;
    }

    /**
     * @return the tagAlt
     */
    public final Tag getTagAlt() {
        return tagAlt;
    }
}

/*
 * Wraps a single byte value under 0x94, or 0x95 when the boolean constructor gets true; SmField
 * registers both tags for this class.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Seid extends ImplicitByte {
    public static final Tag tag = new Tag(0x94);
    public static final Tag tagAlt = new Tag(0x95);

    public Seid(int b) {
        super(tag,b);
    }

    public Seid(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    public Seid(boolean b, int e) {
        super(b ? tagAlt : tag, e);
    }
}

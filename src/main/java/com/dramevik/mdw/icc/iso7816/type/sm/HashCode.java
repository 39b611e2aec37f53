/*
 * Carries hash bytes as an implicit octet string under 0x90, or 0x91 when the boolean constructor
 * gets true; the decoding constructor keeps whatever tag it is given.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class HashCode extends ImplicitOctetString{
    public static final Tag tag = new Tag(0x90);
    public static final Tag tagAlt = new Tag(0x91);

    public HashCode(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    public HashCode(boolean b, byte[] bytes) {
        super(b ? tagAlt : tag, bytes);
    }

    public HashCode(byte[] bytes) {
        super(tag, bytes);
    }
}

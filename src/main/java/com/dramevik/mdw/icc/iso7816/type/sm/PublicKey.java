/*
 * Carries public key bytes as an implicit octet string under 0x9C, or 0x9D when the boolean
 * constructor gets true; SmField registers both tags.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class PublicKey extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x9C);
    public static final Tag tagAlt = new Tag(0x9D);


    public PublicKey(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    public PublicKey(boolean b,byte[] bytes) {
        super(b ? tagAlt : tag, bytes);
    }

    public PublicKey(byte[] bytes) {
        super(tag, bytes);
    }
}

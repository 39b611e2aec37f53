package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag2;

public class PublicKey extends ImplicitOctetString {
    /**
     * 0x9C and 0x9D both decode to this class in SmField.
     */
    public static final Tag2 tag = new Tag2(0x9C);
    public static final Tag2 tagAlt = new Tag2(0x9D);


    public PublicKey(Tag2 tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * true selects tagAlt.
     */
    public PublicKey(boolean b,byte[] bytes) {
        super(b ? tagAlt : tag, bytes);
    }

    public PublicKey(byte[] bytes) {
        super(tag, bytes);
    }
}

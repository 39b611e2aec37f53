/*
 * Wraps a short value under 0x99, the tag SmField maps to this class; the decoding constructor
 * keeps the tag it receives.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class SecuredSw extends ImplicitShort {

    public static final Tag tag = new Tag(0x99);

    public SecuredSw(int secSw) {
        super(tag, secSw);
    }

    public SecuredSw(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }
}

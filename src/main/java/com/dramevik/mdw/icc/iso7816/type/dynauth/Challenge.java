/*
 * Holds bytes as an implicitly tagged octet string with tag 0x81, built from a whole array or an
 * offset and length slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Challenge extends ImplicitOctetString {
    public static final Tag TAG = new Tag(0x81);

    public Challenge(byte[] value) {
        super(TAG, value);
    }

    public Challenge(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

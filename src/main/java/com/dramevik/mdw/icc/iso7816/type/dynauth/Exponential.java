/*
 * Holds bytes as an implicitly tagged octet string with tag 0x85, built from a whole array or from
 * a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Exponential extends ImplicitOctetString {
    public static final Tag TAG = new Tag(0x85);

    public Exponential(byte[] value) {
        super(TAG, value);
    }

    public Exponential(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

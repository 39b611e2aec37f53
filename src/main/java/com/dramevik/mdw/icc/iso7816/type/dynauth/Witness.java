/*
 * Holds bytes as an implicitly tagged octet string with tag 0x80, built from a whole array or from
 * a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Witness extends ImplicitOctetString {
    public static final Tag TAG = new Tag(0x80);

    public Witness(byte[] value) {
        super(TAG, value);
    }

    public Witness(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

/*
 * Wraps a byte array as an implicitly tagged octet string under tag 0x84, built from a whole array
 * or from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class AuthenticationCode extends ImplicitOctetString {

    public static final Tag TAG = new Tag(0x84);

    public AuthenticationCode(byte[] value) {
        super(TAG, value);
    }

    public AuthenticationCode(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

/*
 * Holds identity bytes as an implicitly tagged octet string under tag 0x80, built from a whole
 * array or from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class DynAuthIdentity extends ImplicitOctetString {

    private static Tag TAG = new Tag(0x80);

    public DynAuthIdentity(byte[] Identity) {
        super(TAG, Identity);
    }

    public DynAuthIdentity(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

/*
 * OCTET STRING element fixed to tag 4, wrapping raw bytes written out verbatim.
 */
package com.dramevik.mdw.icc.asn1.type;

public class OctetString extends ImplicitOctetString {
    public static final Tag TAG = new Tag(4);

    public OctetString(byte[] data) {
        super(TAG, data);
    }

    public OctetString(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }
}

/*
 * ENUMERATED element fixed to tag 10, holding its raw value bytes unchanged.
 */
package com.dramevik.mdw.icc.asn1.type;

public class Enumerated extends ImplicitEnumerated {
    public static final Tag TAG = new Tag(10);

    public Enumerated(byte[] data) {
        super(TAG, data);
    }

    public Enumerated(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }
}

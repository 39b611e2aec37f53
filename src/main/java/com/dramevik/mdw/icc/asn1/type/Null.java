/*
 * NULL element fixed to tag 5, whose value is always empty.
 */
package com.dramevik.mdw.icc.asn1.type;

public class Null extends ImplicitNull {
    public static final Tag TAG = new Tag(5);

    public Null() {
        super(TAG);
    }

    public Null(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }
}

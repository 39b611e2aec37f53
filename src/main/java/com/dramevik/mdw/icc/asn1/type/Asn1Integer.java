/*
 * INTEGER element fixed to tag 2, built from a BigInteger or from encoded value bytes.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.math.BigInteger;

public class Asn1Integer extends ImplicitInteger {
    public static final Tag TAG = new Tag(2);

    public Asn1Integer(BigInteger value) {
        super(TAG, value);
    }

    public Asn1Integer(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }
}

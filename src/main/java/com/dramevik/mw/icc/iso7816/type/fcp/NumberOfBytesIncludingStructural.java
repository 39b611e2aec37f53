/*
 * Carries an integer value as a data element under tag 0x81. It is built from an int or parsed
 * from a buffer slice by the ImplicitShort superclass.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;

public class NumberOfBytesIncludingStructural extends ImplicitShort {
    public NumberOfBytesIncludingStructural(int value) {
        super(TAG, value);
    }
    public NumberOfBytesIncludingStructural(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public static final BerTag TAG = new BerTag(0x81);
}

/*
 * Wraps a byte string as a data element under tag 0x84. The string can be given directly, taken
 * from an Aid's bytes, or sliced from a buffer, and the octet-string superclass stores and encodes
 * it.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.iso7816.type.Aid;

public class DfName extends ImplicitOctetString {
    public DfName(byte[] value) {
        super(TAG, value);
    }

    public DfName(Aid aid) {
        this(aid.getBytes());
    }

    public DfName(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public static final BerTag TAG = new BerTag(0x84);
}

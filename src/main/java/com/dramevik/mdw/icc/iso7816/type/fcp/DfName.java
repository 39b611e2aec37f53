/*
 * Wraps a DF name as an implicitly tagged octet string under tag 0x84, taking its bytes from an
 * Aid, a raw array or a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Aid;

public class DfName extends ImplicitOctetString {

    private static Tag TAG = new Tag(0x84);

    public DfName(Aid aid) {
        super(TAG, aid.getBytes());
    }

    public DfName(byte[] value) {
        super(TAG, value);
    }

    public DfName(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

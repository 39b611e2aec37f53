/*
 * Wraps a raw byte string as a data element under tag 0x86, given as an array or sliced from a
 * buffer. The octet-string superclass stores and encodes it.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class ProprietarySecurityAttributeData extends ImplicitOctetString {
    public ProprietarySecurityAttributeData(byte[] value) {
        super(TAG, value);
    }

    public ProprietarySecurityAttributeData(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public static final BerTag TAG = new BerTag(0x86);
}

/*
 * Octet-string element with tag 0x81, built from raw bytes or from a value range of a buffer.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class PublicModulus extends ImplicitOctetString {

    public static final BerTag TAG = new BerTag(0x81);

    public PublicModulus(byte[] buffer) {
        super(TAG, buffer);
    }

    public PublicModulus(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }
}

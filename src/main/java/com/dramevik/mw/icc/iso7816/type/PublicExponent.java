/*
 * Octet-string element with tag 0x82, built from raw bytes or a buffer range; FcpTemplate maps the
 * same tag number to FileDescriptor instead.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class PublicExponent extends ImplicitOctetString {

    public static final BerTag TAG = new BerTag(0x82);

    public PublicExponent(byte[] buffer) {
        super(TAG, buffer);
    }

    public PublicExponent(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }
}

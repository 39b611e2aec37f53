/*
 * Octet-string element with tag 0x85, the tag FcpTemplate maps to this class, built from raw bytes
 * or from a value range of a buffer.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class ProprietaryData extends ImplicitOctetString {

    public static final BerTag TAG = new BerTag(0x85);

    public ProprietaryData(byte[] buffer) {
       super(TAG, buffer);
    }

    public ProprietaryData(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }
}

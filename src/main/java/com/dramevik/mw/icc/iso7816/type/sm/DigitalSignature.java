package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * DigitalSignature ::= OCTET STRING
 */
public class DigitalSignature extends ImplicitOctetString {

    /**
     * Tag 158 is 0x9E. This element has no command-chaining variant.
     */
    public static final BerTag TAG = new BerTag(158);

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public DigitalSignature(byte[] value) {
        super(TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value buffer that stores the encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public DigitalSignature(byte[] value, int offset, int length) {
        // Unlike CryptographicChecksum, no minimum length is enforced here.
        super(TAG, value, offset, length);
    }
}

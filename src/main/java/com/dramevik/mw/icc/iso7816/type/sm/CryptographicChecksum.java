package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * CryptographicChecksum ::= OCTET STRING
 */
public class CryptographicChecksum extends ImplicitOctetString {

    /**
     * Tag 142 is 0x8E. This element has no command-chaining variant.
     */
    public static final BerTag TAG = new BerTag(142);

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public CryptographicChecksum(byte[] value) {
        super(TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value buffer that stores the encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public CryptographicChecksum(byte[] value, int offset, int length) {
        super(TAG, value, offset, length);

        // The check runs only after the superclass has already parsed the value. A parsed checksum
        // shorter than 4 bytes is rejected. The byte[]-only constructor does not apply this check.
        if (length < 4) {
            throw new RuntimeException("length");
        }
    }
}

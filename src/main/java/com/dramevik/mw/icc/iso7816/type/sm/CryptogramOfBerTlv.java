package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * CryptogramOfBerTlv ::= OCTET STRING
 */
public class CryptogramOfBerTlv extends ImplicitOctetString {

    /**
     * Tag 132 is 0x84. Its command-chaining variant, 133, is 0x85.
     */
    public static final BerTag TAG = new BerTag(132);

    public static final BerTag TAG_CC = new BerTag(133);

    /**
     * Create instance.
     *
     * @param tag tag of the value to set
     * @param value encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public CryptogramOfBerTlv(BerTag tag, byte[] value, int offset, int length) {
        // The caller chooses the tag, so a parsed element keeps whichever of TAG and TAG_CC it was
        // read with.
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param value the value to set
     */
    public CryptogramOfBerTlv(boolean cc, byte[] value) {
        // cc selects TAG_CC (133) instead of TAG (132).
        super(cc ? TAG_CC : TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public CryptogramOfBerTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value buffer that stores the encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public CryptogramOfBerTlv(byte[] value, int offset, int length) {
        super(TAG, value, offset, length);
    }
}

package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * InputElementForSignature ::= OCTET STRING
 */
public class InputElementForSignature extends ImplicitOctetString {

    /**
     * Tag 154 is 0x9A. Its command-chaining variant, 155, is 0x9B.
     */
    public static final BerTag TAG = new BerTag(154);

    public static final BerTag TAG_CC = new BerTag(155);

    /**
     * Create instance.
     *
     * @param tag tag of the value to set
     * @param value encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public InputElementForSignature(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param value the value to set
     */
    public InputElementForSignature(boolean cc, byte[] value) {
        // cc selects TAG_CC (155) instead of TAG (154).
        super(cc ? TAG_CC : TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public InputElementForSignature(byte[] value) {
        super(TAG, value);
    }
}

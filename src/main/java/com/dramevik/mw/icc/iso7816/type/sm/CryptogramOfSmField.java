package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * CryptogramOfSmField ::= OCTET STRING
 */
public class CryptogramOfSmField extends ImplicitOctetString {

    /**
     * Tag 130 is 0x82. Its command-chaining variant, 131, is 0x83.
     */
    public static final BerTag TAG = new BerTag(130);

    public static final BerTag TAG_CC = new BerTag(131);

    /**
     * Create instance.
     *
     * @param tag tag of the value to set
     * @param value encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public CryptogramOfSmField(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param value the value to set
     */
    public CryptogramOfSmField(boolean cc, byte[] value) {
        // cc selects TAG_CC (131) instead of TAG (130).
        super(cc ? TAG_CC : TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public CryptogramOfSmField(byte[] value) {
        super(TAG, value);
    }
}

package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * HashCode ::= OCTET STRING
 */
public class HashCode extends ImplicitOctetString {

    /**
     * Tag 144 is 0x90. Its command-chaining variant, 145, is 0x91.
     */
    public static final BerTag TAG = new BerTag(144);

    public static final BerTag TAG_CC = new BerTag(145);

    /**
     * Create instance.
     *
     * @param tag tag of the value to set
     * @param value encoded DER value of the data element
     * @param offset offset to read first byte from
     * @param length length in byte of the data
     */
    public HashCode(BerTag tag, byte[] value, int offset, int length) {
        super(tag, value, offset, length);
    }

    /**
     * Create instance.
     *
     * @param cc {@code true} if tag should match Command Chaining, {@code false} otherwise
     * @param value the value to set
     */
    public HashCode(boolean cc, byte[] value) {
        // cc selects TAG_CC (145) instead of TAG (144).
        super(cc ? TAG_CC : TAG, value);
    }

    /**
     * Create instance.
     *
     * @param value the value to set
     */
    public HashCode(byte[] value) {
        super(TAG, value);
    }
}

/*
 * BIT STRING element fixed to tag 3, adding a test for a single numbered bit.
 */
package com.dramevik.mdw.icc.asn1.type;

public class BitString extends ImplicitBitString {
    public static Tag TAG = new Tag(3);

    public BitString(byte[] data) {
        super(TAG, data);
    }

    public BitString(byte[] data, int offset, int length) {
        super(TAG, data, offset, length);
    }

    /**
     * Bit 0 is the most significant bit of the first content byte after the unused-bits byte. For
     * example, bitNumber 9 reads byte index 1 with mask 0x40. A bit beyond the stored bytes reads
     * as false.
     */
    public boolean isBitSet(byte bitNumber) {
        boolean set = false;
        int i = 7 - bitNumber % 8;
        byte[] bits = getBits();
        int j = bits.length;
        int k = bitNumber / 8 + 1;
        if (k <= j) {
            if ((bits[(k - 1)] & (byte) (1 << i)) != 0) {
                set = true;
            }
            return set;
        }
        return false;
    }
}

/*
 * Data element with tag 0x54 that encodes an int in as few bytes as its length rule gives, most
 * significant byte first.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.util.ByteArrays;

import java.math.BigInteger;

public class Offset extends DataElement {

    public static final BerTag TAG = new BerTag(0x54);
    public int offsetValue;

    public Offset(int offsetValue) {
        super(TAG);

        this.offsetValue = offsetValue;
    }

    /**
     * Splits the int into four big-endian bytes, highest byte first.
     */
    private byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        int valueLength = getBerValueLength();
        // A one-byte value is written by casting, which keeps only the low eight bits.
        if (valueLength == 1) {
            buffer[offset++] = (byte) offsetValue;
        } else {
            // This copies the last valueLength bytes of the 4-byte big-endian form.
            // For example 0x1234 gives 12 34.
            byte[] temp = intToByteArray(offsetValue);
            offset = ByteArrays.copy(temp, 4 - valueLength, buffer, offset, valueLength);
        }
        return offset;
    }

    @Override
    public int getBerValueLength() {
        // Values up to 0xFF take 1 byte and values up to 0xFFFF take 2; a negative value also
        // takes 1 byte, so -1 encodes as FF. Larger values use BigInteger's two's-complement
        // length, so 0x123456 takes 3 bytes, while 0x800000 takes 4 because a sign byte is added.
        if (offsetValue <= 0xFF) {
            return 1;
        }
        if (offsetValue > 0xFF && offsetValue <= 0xFFFF) {
            return 2;
        }
        return BigInteger.valueOf(offsetValue).toByteArray().length;
    }
}

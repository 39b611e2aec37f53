package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

/**
 * Access mode byte of a compact access rule.
 * {@code <IOPUT: Access mode attributes, Tag='80' end>}.
 */
public class AccessModeByte extends ImplicitByte {
    public static final BerTag TAG = new BerTag(0x80);
    /**
     * Indicator of proprietary bits: if zero, all the other bits are ISO standard,
     * if all the other bits have value zero, all bits have ISO defined values.
     */
    public static final int PROPRIETARY_BITS_INDICATOR = 0x80;
    /**
     * Mask of proprietary bits in Access Mode Byte.
     */
    public static final int PROPRIETARY_BITS_MASK = 0x78;

    /**
     * A zero access mode has no operation bits set, so a rule using it needs no security condition
     * bytes and allows nothing.
     */
    public static final AccessModeByte NO_ACCESS = new AccessModeByte(0x00);

    public AccessModeByte(byte byteValue) {
        // Masking keeps negative byte values in the range 0 to 255.
        super(TAG, byteValue & 0xFF);
    }

    public AccessModeByte(int intValue) {
        super(TAG, intValue);
    }

    public AccessModeByte(byte[] array, int start, int length) {
        super(TAG, array, start, length);
    }

    /**
     * Counts the bits set in a byte (ignoring the high-order bit),
     * that is, the number of security condition bytes associated to
     * the respective access mode.
     * @return An integer in the range 0--7
     */
    public static int countBits(byte byteValue) {
        // Bit b8 is excluded because it flags proprietary use rather than an access mode needing a
        // condition byte; for example 0x83 counts 2.
        int intValue = byteValue & 127;
        return countBits(intValue);
    }

    /**
     * Counts every set bit, including b8, so callers must mask first when b8 should be ignored.
     */
    public static int countBits(int intValue) {
        int count = 0;
        while (intValue != 0) {
            if ((intValue & 1) == 1) {
                ++count;
            }
            intValue >>= 1;
        }
        return count;
    }

    public int bitCount() {
        return countBits(value & 127);
    }

    public boolean hasOperationBit(int mask) {
        // The mask must be one ISO bit from b1 to b7; zero, multi-bit masks and values of 127 or
        // above all return false.
        return mask < 127 // proprietary bits not allowed
        && countBits(mask) == 1 // a single bit
        && (mask & value) != 0; // and set in value
    }

    public boolean hasProprietaryBits() {
        // Tests only b8; the bits that 0x78 covers are not checked here.
        return (value & PROPRIETARY_BITS_INDICATOR) != 0;
    }
}

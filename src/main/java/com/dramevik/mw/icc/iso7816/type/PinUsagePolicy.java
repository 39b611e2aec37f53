/*
 * One-byte element with tag 0x5F2F whose value is a bit mask, built from a raw int, from a buffer
 * range or from a set of named flags.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class PinUsagePolicy extends ImplicitByte {

    public static final BerTag TAG = new BerTag(0x5F2F);

    public PinUsagePolicy(int value) {
        super(TAG, value);
    }

    public PinUsagePolicy(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }

    public PinUsagePolicy(PinUsagePolicyBits... bits) {
        super(TAG, getValueFromBits(bits));
    }

    /**
     * ORs the flag values together, so repeated flags change nothing and no flags give 0x00; for
     * example, APPLICATION_PIN_PRESENT with GLOBAL_PIN_PRESENT gives 0x60.
     */
    public static int getValueFromBits(PinUsagePolicyBits... bits) {
        int result = 0x00;

        for (PinUsagePolicyBits bit : bits) {
            result |= bit.getValue();
        }

        return result;
    }

    /**
     * Each constant is a single bit; the declaration order is not the bit order, so ordinal() does
     * not follow the mask value.
     */
    public enum PinUsagePolicyBits {
        VERIFY_IN_SECURE_MESSAGING(0x80),
        APPLICATION_PIN_PRESENT(0x40),
        GLOBAL_PIN_PRESENT(0x20),
        BIOMETRIC_MOC_PRESENT(0x10),
        TWO_FINGERPRINT_MOC_VERIFY(0x02),
        SINGLE_FINGERPRINT_MOC_VERIFY(0x04),
        BOTH_PIN_AND_BIOMETRIC_MOC_VERIFY(0x08);

        public int value;

        PinUsagePolicyBits(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }
}

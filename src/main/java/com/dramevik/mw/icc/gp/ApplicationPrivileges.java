/*
 * Holds application privilege flags as a set of enum bits and packs them into bytes. Each Bit
 * holds its mask within a 24-bit value, with the first byte in the top eight bits. getBytes ORs
 * all the masks and writes either one or three bytes, and getLength applies the same test so the
 * two agree.
 */
package com.dramevik.mw.icc.gp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ApplicationPrivileges {

    public enum Bit {
        SECURITY_DOMAIN         (0x00800000),
        DAP_VERIFICATION        (0x00400000),
        DELEGATED_MANAGEMENT    (0x00200000),
        CARD_LOCK               (0x00100000),
        CARD_TERMINATE          (0x00080000),
        /**
         * CARD_RESET is bit 0x04 of the first byte.
         */
        CARD_RESET              (0x00040000),
        CVM_MANAGEMENT          (0x00020000),
        MANDATED_DAP_VERIFICATION   (0x00010000),
        TRUSTED_PATH            (0x00008000),
        AUTHORIZED_MANAGEMENT   (0x00004000),
        TOKEN_MANAGEMENT        (0x00002000),
        GLOBAL_DELETE           (0x00001000),
        GLOBAL_LOCK             (0x00000800),
        GLOBAL_REGISTRY         (0x00000400),
        FINAL_APPLICATION       (0x00000200),
        GLOBAL_SERVICE          (0x00000100),
        RECEIPT_GENERATION      (0x00000080),

        RFU1                    (0x00000040),
        RFU2                    (0x00000020),
        RFU3                    (0x00000010),
        RFU4                    (0x00000008),
        RFU5                    (0x00000004),
        RFU6                    (0x00000002),
        RFU7                    (0x00000001);

        /**
         * Mask within the 24-bit value: 0x00800000 is bit 0x80 of the first byte, and 0x00000080
         * is bit 0x80 of the third.
         */
        public int bit;

        private Bit(int b) {
            bit = b;
        }
    }

    public Set<Bit> bitSet;

    public ApplicationPrivileges() {
        bitSet = new HashSet<>();
    }

    public ApplicationPrivileges(Bit[] bits) {
        bitSet = new HashSet<>(Arrays.asList(bits));
    }

    public ApplicationPrivileges(Set<Bit> bits) {
        // Keeps the caller's set itself, so later changes to that set show up in the encoding.
        bitSet = bits;
    }

    public int getBytes(byte[] b, int off) {
        int intValue = 0x00000000;

        for (Bit bit: bitSet)
            intValue |= bit.bit;

        // When only masks from the lowest byte are set, including the empty set, a single byte is
        // written; for example RECEIPT_GENERATION alone gives 0x80.
        if (intValue <= 0x000000FF)
            b[off++] = (byte)intValue;
        else {
            // Three bytes, most significant first; SECURITY_DOMAIN with CARD_RESET gives 0x84 0x00
            // 0x00.
            b[off++] = (byte)(intValue >> 16);
            b[off++] = (byte)(intValue >> 8);
            b[off++] = (byte)intValue;
        }
        return off;
    }

    public int getLength() {
        int intValue = 0x00000000;

        for (Bit bit: bitSet)
            intValue |= bit.bit;

        // Must use the same threshold as getBytes so that callers size their buffers correctly.
        return (intValue <= 0x000000FF) ? 1 : 3;
    }
}

package com.dramevik.mdw.icc.algorithm;

/**
 * Utility to expand DES keys and calculate DES parity bit.
 */

public final class DesKeyUtil {
    private static byte[] PARITY_TABLE;

    static {
        // Initialize an array of parity bits

        PARITY_TABLE = new byte[256];

        for (int i = 0; i <= 0xFF; i++) {
            // Each entry keeps the top 7 bits of i and sets the low bit so the byte has odd
            // parity, as DES keys require.
            PARITY_TABLE[i] = (byte) (((i & (1 << 7)) >> 7 ^ (i & (1 << 6)) >> 6
                    ^ (i & (1 << 5)) >> 5 ^ (i & (1 << 4)) >> 4 ^ (i & (1 << 3)) >> 3
                    ^ (i & (1 << 2)) >> 2 ^ (i & (1 << 1)) >> 1 ^ 0x01) | (i & 0xFE));
        }
    }

    /**
     * offset is ignored and indexing starts at 0. The callers pass offset 0, so the first count
     * bytes are the ones processed.
     */
    private static void setOddParity(byte[] data, int offset, int count) {
        for (int i = 0; i < count; i++) {
            data[i + 0] = PARITY_TABLE[(data[i + 0] & 0xFF)];
        }
    }

    /**
     * Method to expand 8, 16, or 24 byte key to 24 byte key for 3DES. The parity bits are also calculated.
     *
     * @param key original 8/16/24-byte key.
     * @return Triple-DES 24-byte key.
     */
    public static byte[] expandKey(byte[] key) {
        int keyLen = key.length;
        if (keyLen != 8 && keyLen != 16 && keyLen != 24) {
            throw (new RuntimeException("length"));
        }
        byte[] key3 = new byte[24];

        switch (keyLen) {
            // An 8-byte key is repeated three times (K1 K1 K1), which makes 3DES act as single
            // DES.
            case 8:
                System.arraycopy(key, 0, key3, 0, 8);
                setOddParity(key3, 0, 8);
                System.arraycopy(key3, 0, key3, 8, 8);
                System.arraycopy(key3, 0, key3, 16, 8);
                break;
            case 16:
                System.arraycopy(key, 0, key3, 0, 16);
                setOddParity(key3, 0, 16);
                // A 16-byte key becomes K1 K2 K1 (two-key 3DES).
                System.arraycopy(key3, 0, key3, 16, 8);
                break;
            case 24:
                System.arraycopy(key, 0, key3, 0, 24);
                setOddParity(key3, 0, 24);
                break;
            default:
                break;
        }
        return key3;
    }
}

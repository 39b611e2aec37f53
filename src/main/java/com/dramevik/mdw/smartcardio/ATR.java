/*
 * Holds an Answer To Reset as a private copy of its bytes, compares and hashes by content, and
 * walks the interface bytes to find where the historical bytes start.
 */
package com.dramevik.mdw.smartcardio;

import java.util.Arrays;

/**
 * Answer To Reset of a card (ISO 7816-3).
 */
public final class ATR {

    private final byte[] atr;

    public ATR(byte[] atr) {
        // Copying on the way in and out means nothing the caller later does to its array can
        // change the stored bytes.
        this.atr = atr.clone();
    }

    public byte[] getBytes() {
        return atr.clone();
    }

    /**
     * The historical bytes: T0's low nibble gives their count, after the interface bytes that the
     * high nibbles of T0 and each TDi announce.
     */
    public byte[] getHistoricalBytes() {
        // Without T0 there is no count to read, so an empty array comes back.
        if (atr.length < 2) {
            return new byte[0];
        }
        int count = atr[1] & 0x0F;
        int i = 1;
        int y = atr[1] & 0xF0;
        // Each pass skips one group of interface bytes: every high-nibble bit of Y counts one
        // byte, and TDi (bit 0x80) supplies the next Y. For 3B 95 11 00 ..., T0 gives count 5 and
        // Y 0x90, i moves past TA1 to 2 and past TD1 to 3, TD1 of 00 ends the loop, and the
        // historical bytes start at index 4.
        while (y != 0 && i < atr.length) {
            int td = -1;
            for (int bit = 0x10; bit <= 0x80; bit <<= 1) {
                if ((y & bit) != 0) {
                    i++;
                    if (bit == 0x80 && i < atr.length) {
                        td = atr[i] & 0xFF;
                    }
                }
            }
            y = td < 0 ? 0 : td & 0xF0;
        }
        // Both bounds are clamped, so an ATR cut short yields fewer than count bytes and does not
        // throw.
        int start = Math.min(i + 1, atr.length);
        return Arrays.copyOfRange(atr, start, Math.min(start + count, atr.length));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ATR && Arrays.equals(atr, ((ATR) o).atr);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(atr);
    }

    @Override
    public String toString() {
        return "ATR: " + atr.length + " bytes";
    }
}

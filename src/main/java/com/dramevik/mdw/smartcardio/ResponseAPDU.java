/*
 * Wraps a response APDU held as a private copy whose last two bytes are always the status word,
 * and reads data, status bytes and the combined word from that copy.
 */
package com.dramevik.mdw.smartcardio;

import java.util.Arrays;

/**
 * A response APDU (ISO 7816-4): the response data followed by the two status bytes SW1 SW2.
 */
public final class ResponseAPDU {

    private final byte[] apdu;

    public ResponseAPDU(byte[] apdu) {
        // Anything shorter would leave no status word for the getters to read.
        if (apdu.length < 2) {
            throw new IllegalArgumentException("APDU must be at least 2 bytes long: " + apdu.length);
        }
        this.apdu = apdu.clone();
    }

    public int getNr() {
        return apdu.length - 2;
    }

    public byte[] getData() {
        // Everything before the status word, so a bare two-byte response gives an empty array.
        return Arrays.copyOf(apdu, apdu.length - 2);
    }

    public int getSW1() {
        return apdu[apdu.length - 2] & 0xFF;
    }

    public int getSW2() {
        return apdu[apdu.length - 1] & 0xFF;
    }

    public int getSW() {
        // SW1 fills the high byte: 61 10 gives 0x6110.
        return (getSW1() << 8) | getSW2();
    }

    /**
     * True when the status word is 9000 (normal processing).
     */
    public boolean isOk() {
        return getSW() == 0x9000;
    }

    public byte[] getBytes() {
        return apdu.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResponseAPDU && Arrays.equals(apdu, ((ResponseAPDU) o).apdu);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(apdu);
    }

    @Override
    public String toString() {
        // The status word prints as lowercase hex without leading zeros, for example 6a82.
        return "ResponseAPDU: " + apdu.length + " bytes, SW=" + Integer.toHexString(getSW());
    }
}

/*
 * Builds a command with INS 0xB0, an offset split across P1 and P2, and an optional expected
 * length.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class ReadBinaryApdu extends SetKeyReferenceApdu.ApduBuilder {

    public ReadBinaryApdu() {
        this.setIns((byte) 0xB0);
    }

    /**
     * The high byte goes to P1 and the low byte to P2, so 0x0102 gives 01 and 02; a null offset
     * fails when it is unboxed.
     */
    public final ReadBinaryApdu setOffset(Short sOffset) {
        this.setP1((byte) (sOffset >> 8));
        this.setP2(sOffset.byteValue());
        return this;
    }

    /** The number of bytes to read (Le). */
    public final ReadBinaryApdu setLength(int length) {
        this.setLe(length);
        return this;
    }
}

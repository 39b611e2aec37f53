/*
 * Builds a command with INS 0xD6. setOffset puts the offset's high byte in P1 and its low byte in
 * P2, so 0x0102 gives 01 and 02, and the new bytes are supplied through setData.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class UpdateBinaryApdu extends SetKeyReferenceApdu.ApduBuilder {
    private UpdateBinaryApdu() {
        this.setIns((byte) 0xD6);
    }

    public static UpdateBinaryApdu create() {
        return new UpdateBinaryApdu();
    }

    public final UpdateBinaryApdu setOffset(short offset) {
        this.setP1((byte) (offset >> 8));
        this.setP2((byte) (offset));
        return this;
    }

}

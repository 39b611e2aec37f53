/*
 * Builds a command with INS 0xCA and default P1/P2 of 0x3F/0xFF; withExtendedFlag switches INS to
 * 0xCB.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class GetDataApdu extends SetKeyReferenceApdu.ApduBuilder {
    private GetDataApdu() {
        this.setIns((byte) 0xCA);
        this.setP1((byte) 0x3F);
        this.setP2((byte) 0XFF);
    }

    public static GetDataApdu create() {
        return new GetDataApdu();
    }

    /**
     * Puts the tag's high byte in P1 and its low byte in P2, so 0x5FC1 gives 0x5F and 0xC1.
     */
    public final GetDataApdu setTag(short tag) {
        this.setP1((byte) (tag >> 8));
        this.setP2((byte) (tag));
        return this;
    }

    public final GetDataApdu withExtendedFlag(boolean flag) {
        this.setIns((byte) 0xCB);
        return this;
    }
}

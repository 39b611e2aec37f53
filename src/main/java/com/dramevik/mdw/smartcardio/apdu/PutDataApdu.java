/*
 * Builds a command with INS 0xDA and default P1/P2 of 0x3F/0xFF; withAlternateTag switches INS to
 * 0xDB, and data is added with the inherited setData.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class PutDataApdu extends SetKeyReferenceApdu.ApduBuilder {
    private PutDataApdu() {
        this.setIns((byte) 0xDA);
        this.setP1((byte) 0x3F);
        this.setP2((byte) 0XFF);
    }

    public static PutDataApdu create() {
        return new PutDataApdu();
    }

    public final PutDataApdu withAlternateTag(boolean flag) {
        this.setIns((byte) 0xDB);
        return this;
    }
}

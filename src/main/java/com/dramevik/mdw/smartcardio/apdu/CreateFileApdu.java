/*
 * Presets only INS; CLA, P1 and P2 stay zero and no data or Le is sent until set.
 */
package com.dramevik.mdw.smartcardio.apdu;

/**
 * Create-file command builder using instruction 0xE0.
 */
public final class CreateFileApdu extends SetKeyReferenceApdu.ApduBuilder {
    private CreateFileApdu() {
        this.setIns((byte) 0xE0);
    }

    public static CreateFileApdu create() {
        return new CreateFileApdu();
    }
}

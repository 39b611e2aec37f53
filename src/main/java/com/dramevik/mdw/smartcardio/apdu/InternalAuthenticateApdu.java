/*
 * Presets only INS; any input goes through the inherited setData, which rejects empty arrays,
 * before build().
 */
package com.dramevik.mdw.smartcardio.apdu;

/**
 * Internal-authenticate builder using instruction 0x88.
 */
public final class InternalAuthenticateApdu extends SetKeyReferenceApdu.ApduBuilder {
    private InternalAuthenticateApdu() {
        this.setIns((byte) 0x88);
    }

    public static InternalAuthenticateApdu create() {
        return new InternalAuthenticateApdu();
    }
}

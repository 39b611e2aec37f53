/*
 * Presets only INS; with no data or Le set, build() yields just the four-byte header.
 */
package com.dramevik.mdw.smartcardio.apdu;

/**
 * Get-challenge builder, instruction 0x84.
 */
public final class GetChallengeApdu extends SetKeyReferenceApdu.ApduBuilder {
    private GetChallengeApdu() {
        this.setIns((byte) 0x84);
    }

    public static GetChallengeApdu create() {
        return new GetChallengeApdu();
    }
}

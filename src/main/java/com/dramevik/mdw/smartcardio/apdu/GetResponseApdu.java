/*
 * Builder preset with instruction byte 0xC0; the private constructor leaves create as the only way
 * to obtain one.
 */
package com.dramevik.mdw.smartcardio.apdu;

/**
 * Get-response builder, instruction 0xC0.
 */
public final class GetResponseApdu extends SetKeyReferenceApdu.ApduBuilder {

    private GetResponseApdu() {
        this.setIns((byte) 0xC0);
    }

    public static GetResponseApdu create() {
        return new GetResponseApdu();
    }
}

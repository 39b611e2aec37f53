/*
 * Builds a command with INS 0x86; withPaddingIndicator switches INS to 0x87, and P1, P2 and data
 * are left to the inherited setters.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class GeneralAuthenticateApdu extends SetKeyReferenceApdu.ApduBuilder {
    private GeneralAuthenticateApdu() {
        this.setIns((byte) 0x86);
    }

    public static GeneralAuthenticateApdu create() {
        return new GeneralAuthenticateApdu();
    }

    public final GeneralAuthenticateApdu withPaddingIndicator(boolean flag) {
        this.setIns((byte) 0x87);
        return this;
    }
}

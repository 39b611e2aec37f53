package com.dramevik.mdw.smartcardio.apdu;

/**
 * Get-response builder, instruction 0xC0.
 */
public final class GetResponseApdu2 extends SetKeyReferenceApdu.ApduBuilder {

    private GetResponseApdu2() {
        this.setIns((byte) 0xC0);
    }

    public static GetResponseApdu2 create() {
        return new GetResponseApdu2();
    }
}

/*
 * Builds a command with INS 0x20, or 0x21 after withQualifier(true); the nested VerifyPinApdu also
 * sets P1 to 0xFF.
 */
package com.dramevik.mdw.smartcardio.apdu;

public class VerifyApdu extends SetKeyReferenceApdu.ApduBuilder {
    protected VerifyApdu() {
        this.setIns((byte) 0x20);
    }

    public static VerifyApdu create() {
        return new VerifyApdu();
    }

    public final VerifyApdu withQualifier(boolean flag) {
        this.setIns((byte) (flag ? 0x21 : 0x20));
        return this;
    }
    
    public static final class VerifyPinApdu extends VerifyApdu {
        private VerifyPinApdu() {
            // By this point super() has already set INS to 0x20, so only P1 is written here.
            super.setP1((byte) 0xff);
        }
        
        public static VerifyApdu.VerifyPinApdu create2() {
            return new VerifyPinApdu();
        }
    }
}

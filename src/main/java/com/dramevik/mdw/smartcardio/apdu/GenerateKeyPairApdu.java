/*
 * Builds a command with INS 0x46 and P1 taken from KeyGenerationMode.IMPLICIT; withGenerateFlag
 * switches INS to 0x47.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class GenerateKeyPairApdu extends SetKeyReferenceApdu.ApduBuilder {
    private GenerateKeyPairApdu() {
        this.setIns((byte) 0x46);
        this.setP1(GenerateKeyPairApdu.KeyGenerationMode.IMPLICIT.value);
    }

    public static GenerateKeyPairApdu create() {
        return new GenerateKeyPairApdu();
    }

    public final GenerateKeyPairApdu withGenerateFlag(boolean flag) {
        this.setIns((byte) 0x47);
        return this;
    }

    /**
     * P1 values; the casts turn 128 and 129 into the signed bytes -128 and -127, which are sent as
     * 0x80 and 0x81.
     */
    public enum KeyGenerationMode {
        IMPLICIT((byte) 0),
        RETRIEVE_EXISTING_PUBLIC_KEY((byte) 1),
        GENERATE((byte) 128),
        RETRIEVE_PUBLIC_KEY((byte) 129);
        public final byte value;

        KeyGenerationMode(byte value) {
            this.value = value;
        }
    }
}

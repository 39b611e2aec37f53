/*
 * Builds a command with INS 0x22 in which setOperationBit fills P1 and setTemplateTag fills P2,
 * each from an enum byte. Both stay 0x00 until set, because the inherited header starts zeroed.
 */
package com.dramevik.mdw.smartcardio.apdu;

public final class ManageSecurityEnvironmentApdu extends SetKeyReferenceApdu.ApduBuilder {
    private ManageSecurityEnvironmentApdu() {
        this.setIns((byte) 0x22);
    }

    public static ManageSecurityEnvironmentApdu create() {
        return new ManageSecurityEnvironmentApdu();
    }

    public final ManageSecurityEnvironmentApdu setTemplateTag(ManageSecurityEnvironmentApdu.TemplateTag tag) {
        super.setP2(tag.tag);
        return this;
    }

    public final ManageSecurityEnvironmentApdu setOperationBit(ManageSecurityEnvironmentApdu.OperationBit bit) {
        super.setP1(bit.bit);
        return this;
    }

    /**
     * P2 template tags; fromTag maps a raw byte back to its constant.
     */
    public enum TemplateTag {
        AUTHENTICATION((byte) 0xA4),
        KEY_AGREEMENT((byte) 0xA6),
        HASH_CODE((byte) 0xAA),
        CRYPTOGRAPHIC_CHECKSUM((byte) 0xB4),
        DIGITAL_SIGNATURE((byte) 0xB6),
        CONFIDENTIALITY((byte) 0xB8);

        public final byte tag;

        TemplateTag(byte tag) {
            this.tag = tag;
        }

        /**
         * The linear search compares signed bytes, so callers must pass the cast value, such as
         * (byte) 0xB6. An unmatched byte throws IllegalArgumentException instead of returning
         * null.
         */
        public static TemplateTag fromTag(byte tag) {
            TemplateTag result = null;
            for (TemplateTag templateTag : TemplateTag.values()) {
                if (tag == templateTag.tag) {
                    result = templateTag;
                    break;
                }
            }

            if (result == null) throw new IllegalArgumentException("Not a valid tag : " + tag);

            return result;
        }
    }

    /**
     * P1 operation bytes; fromBit maps a raw byte back the same way.
     */
    public enum OperationBit {
        SET_OPERATION_1((byte) 0x41),
        SET_OPERATION_2((byte) 0x81),
        SET_MUTUAL_AUTHENTICATION((byte) 0xC1);

        public final byte bit;

        OperationBit(byte bit) {
            this.bit = bit;
        }

        /**
         * Works like fromTag: (byte) 0xC1 returns SET_MUTUAL_AUTHENTICATION, and any other byte
         * outside the three values throws. The message prints the byte as signed decimal, so 0x80
         * appears as -128.
         */
        public static OperationBit fromBit(byte bit) {
            OperationBit result = null;
            for (OperationBit op : OperationBit.values()) {
                if (bit == op.bit) {
                    result = op;
                    break;
                }
            }

            if (result == null) throw new IllegalArgumentException("Not a valid operation : " + bit);

            return result;
        }
    }
}

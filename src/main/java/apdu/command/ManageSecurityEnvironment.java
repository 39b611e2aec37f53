/*
 * Builds a MANAGE SECURITY ENVIRONMENT command with INS 0x22, where the Operation code goes into
 * P1 and the Tag code into P2. Each enum also maps a raw byte back to its constant.
 */
package apdu.command;

/**
 * Builds a MANAGE SECURITY ENVIRONMENT command, which sets a security environment.
 */
public class ManageSecurityEnvironment extends ApduBuilder {

    public ManageSecurityEnvironment() {
        setIns((byte) 0x22);
    }

    public ManageSecurityEnvironment setOperation(Operation operation) {
        super.setP1(operation.code);
        return this;
    }

    public ManageSecurityEnvironment setTag(Tag tag) {
        super.setP2(tag.code);
        return this;
    }

    public enum Operation {
        SET_OPERATION_1((byte) 0x41),
        SET_OPERATION_2((byte) 0x81),
        SET_MUTUAL_AUTHENTICATION((byte) 0xC1);

        public final byte code;

        Operation(byte code) {
            this.code = code;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * An unknown byte throws, and the message prints it as a signed decimal, so 0x42 shows as
         * 66 and 0xC1 as -63.
         */
        public static Operation fromCode(byte code) {
            for (Operation op : values()) {
                if (code == op.code) {
                    return op;
                }
            }
            throw new IllegalArgumentException("Not a valid operation : " + code);
        }
    }

    public enum Tag {
        AUTHENTICATION((byte) 0xA4),
        KEY_AGREEMENT((byte) 0xA6),
        HASH_CODE((byte) 0xAA),
        CRYPTOGRAPHIC_CHECKSUM((byte) 0xB4),
        DIGITAL_SIGNATURE((byte) 0xB6),
        CONFIDENTIALITY((byte) 0xB8);

        public final byte code;

        Tag(byte code) {
            this.code = code;
        }

        /**
         * Uses the same lookup as Operation.fromCode, so an unknown byte such as 0xA5 throws
         * IllegalArgumentException rather than returning null.
         */
        public static Tag fromCode(byte code) {
            for (Tag tag : values()) {
                if (code == tag.code) {
                    return tag;
                }
            }

            throw new IllegalArgumentException("Not a valid tag : " + code);
        }
    }

}

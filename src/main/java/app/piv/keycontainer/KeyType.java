/*
 * Maps the one-byte key type code of a key container block to a named type, using the same linear
 * lookup as the role enum.
 */
package app.piv.keycontainer;

import app.crypto.util.HexUtil;

public enum KeyType {

    /**
     * The code -1 of UNKNOWN is the byte 0xFF, so a block carrying 0xFF also decodes to UNKNOWN,
     * the fallback for unrecognised codes.
     */
    SYMMETRIC((byte)0x01), ASYMMETRIC_KEY_PAIR((byte)0x02), ASYMMETRIC((byte)0x03), UNKNOWN((byte)-1);

    public final byte code;

    KeyType(byte code) {
        this.code = code;
    }

    public static KeyType fromCode(byte code) {
        for (KeyType type : KeyType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Not a valid identifier for key type: 0x" + HexUtil.byteToHex(code));
    }

    public static boolean isValidCode(byte code) {
        for (KeyType type : KeyType.values()) {
            if (type.code == code) {
                return true;
            }
        }
        return false;
    }
}

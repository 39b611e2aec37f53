/*
 * Maps the one-byte key role codes of a key container block to named roles. Both isValidCode and
 * fromCode scan all constants in turn. Callers check first, since fromCode throws
 * IllegalArgumentException for an unknown code.
 */
package app.piv.keycontainer;

import app.crypto.util.HexUtil;

public enum KeyRole {

    /**
     * All codes are distinct, so each code matches at most one role.
     */
    NO_ROLE ((byte)0x01), ADMIN ((byte)0x02), MUTUAL_AUTH ((byte)0x03), REAL_SIGNATURE ((byte)0x04),OPACITY ((byte)0x11),
    SAM_CMAC ((byte)0x21), SAM_KDF ((byte)0x22), SAM_KDF_ENCRYPT ((byte)0x23);

    public final byte code;

    KeyRole(byte code) {
        this.code = code;
    }

    public static KeyRole fromCode(byte code) {
        for (KeyRole role : KeyRole.values()) {
            if (role.code == code) {
                return role;
            }
        }
        throw new IllegalArgumentException("Not a valid identifier for key role: 0x" +  HexUtil.byteToHex(code));
    }

    public static boolean isValidCode(byte code) {
        for (KeyRole role : KeyRole.values()) {
            if (role.code == code) {
                return true;
            }
        }
        return false;
    }
}

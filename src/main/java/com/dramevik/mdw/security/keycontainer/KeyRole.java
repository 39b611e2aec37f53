package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.codec.HexUtils;

/**
 * Key role of a key container.
 */
public enum KeyRole {
    /**
     * Identifiers are the byte stored at the record's role offset; NO_ROLE is also the default for
     * unknown bytes.
     */
    NO_ROLE((byte) 0x01), ADMIN((byte) 0x02), MUTUAL_AUTH((byte) 0x03), REAL_SIGNATURE((byte) 0x04), OPACITY((byte) 0x11),
    SAM_CMAC((byte) 0x21), SAM_KDF((byte) 0x22), SAM_KDF_ENCRYPT((byte) 0x23);

    /** The key role identifier byte value from the enumeration id. */
    public final byte id;

    /**
     * Constructor expecting a byte value.
     *
     * @param id The key role identifier byte value.
     */
    KeyRole(final byte id) {
        this.id = id;
    }

    /** @return True if the byte value is a valid key role identifier. */
    public static boolean isValidId(byte id) {
        // A linear scan over the few roles; isValidId is true exactly when fromId would not throw.
        for (KeyRole usage : KeyRole.values()) {
            if (usage.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the key role corresponding to an identifier.
     *
     * @param id The identifier to match
     *
     * @return The corresponding key role
     */
    public static KeyRole fromId(final byte id) {
        for (KeyRole usage : KeyRole.values()) {
            if (usage.id == id) {
                return usage;
            }
        }
        throw new IllegalArgumentException("Not a valid identifier for key role: 0x" + HexUtils.byteToHex(id));
    }
}

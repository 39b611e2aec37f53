package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.codec.HexUtils;

/**
 * Container cryptographic key type (symmetric/asymmetric).
 */
public enum KeyType {
    /**
     * UNKNOWN doubles as the default for unrecognised bytes, yet a record byte equal to its id is
     * also accepted as valid.
     */
    SYMMETRIC((byte) 0x01), ASYMMETRIC_KEY_PAIR((byte) 0x02), ASYMMETRIC((byte) 0x03), UNKNOWN((byte) 0xFF);

    /** The key type identifier byte value from the enumeration id. */
    public final byte id;

    /**
     * Constructor expecting a byte value.
     *
     * @param id The key type identifier byte value.
     */
    KeyType(final byte id) {
        this.id = id;
    }

    /** @return True if the byte value is a valid key type identifier. */
    public static boolean isValidId(byte id) {
        // A linear scan; isValidId is true exactly when fromId would not throw.
        for (KeyType type : KeyType.values()) {
            if (type.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the key type corresponding to an identifier.
     *
     * @param id The identifier to match
     *
     * @return The corresponding key type
     */
    public static KeyType fromId(final byte id) {
        for (KeyType algo : KeyType.values()) {
            if (algo.id == id) {
                return algo;
            }
        }
        throw new IllegalArgumentException("Not a valid identifier for key type: 0x" + HexUtils.byteToHex(id));
    }
}

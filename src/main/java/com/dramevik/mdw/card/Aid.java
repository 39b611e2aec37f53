/*
 * Holds an application identifier as an immutable copy of 5 to 16 bytes, built from hex text or a
 * byte array. Equality is by byte content, and hex text is its string form.
 */
package com.dramevik.mdw.card;

import com.dramevik.mdw.codec.HexUtils;

import java.util.Arrays;

/** Application Identifier */
public final class Aid {

    private final byte[] bytes;

    public Aid(String hex) {
        this(HexUtils.hexToBytes(hex));
    }

    public Aid(byte[] buffer) {
        // Takes the whole array: a 4-byte array throws, while a 16-byte one is accepted.
        this(buffer, 0, buffer.length);
    }

    /**
     * Accepts only 5 to 16 bytes, the AID length range; anything outside throws before any copy is
     * made.
     */
    private Aid(byte[] buffer, int offset, int size) {
        int min = 5;
        int max = 16;
        if (size < min || size > max) {
            throw new IllegalArgumentException("AID must be between " + min + " and " + max + " bytes: " + size);
        }
        // Copying keeps the instance immutable even if the caller later changes its own array.
        bytes = Arrays.copyOfRange(buffer, offset, offset + size);
    }

    /** return the AID bytes buffer */
    public final byte[] getBytes() {
        // Returns a clone so callers cannot alter the stored bytes.
        return bytes.clone();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof; the class is final, so both agree.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Aid other = (Aid) obj;
        // Compares content, so two instances made from the same hex are equal.
        return Arrays.equals(bytes, other.bytes);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // Adding 31 keeps hashCode consistent with equals, since both depend only on the byte
        // content.
        return prime + Arrays.hashCode(bytes);
    }

    @Override
    public final String toString() {
        return HexUtils.bytesToHex(bytes);
    }
}

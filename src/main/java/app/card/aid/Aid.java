/*
 * Wraps an application identifier of 5 to 16 bytes, with equality and hashing by content so two
 * instances holding the same bytes match as map keys, and prints it as hex.
 */
package app.card.aid;

import app.crypto.util.HexUtil;

import java.util.Arrays;

/**
 * Application Identifier
 *
 * Defined by ISO7816 Limiting them to 5 to 16 bytes
 */
public final class Aid {
    /**
     * Always 5 to 16 bytes long, since the constructor rejects any other length.
     */
    public final byte[] bytes;

    /**
     * A null array throws NullPointerException here, because bytes.length is read before the
     * length check runs.
     */
    public Aid(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public Aid(byte[] bytes, int offset, int len) {
        // Length is checked before copying; an offset and length that pass the check but lie
        // outside the array fail in copyOfRange.
        if (len < 5 || len > 16) {
            throw new IllegalArgumentException("AID must be between 5 and 16 bytes: " + len);
        }
        // A private copy, so later changes to the caller's array do not affect this AID.
        this.bytes = Arrays.copyOfRange(bytes, offset, offset + len);
    }

    public final byte[] getBytes() {
        // Returns a clone, although the public field itself still exposes the internal array.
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
        // Exact class match, consistent with the class being final.
        if (Aid.class != obj.getClass()) {
            return false;
        }
        Aid other = (Aid) obj;
        return Arrays.equals(bytes, other.bytes);
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the content, so equal AIDs always hash alike, in keeping with
        // equals.
        return 31 + Arrays.hashCode(bytes);
    }

    @Override
    public final String toString() {
        return HexUtil.bytesToHex(bytes);
    }
}

/*
 * Immutable application identifier of 5 to 16 bytes. The bytes are copied on construction and
 * again on getBytes, compared by content, and printed as hex.
 */
package com.dramevik.mdw.smartcardio.apdu;

import com.dramevik.mdw.codec.HexUtils;

import java.util.Arrays;

public final class Aid2 {

    private final byte[] aid;

    public Aid2(final byte[] data) {
        this(data,0,data.length);
    }

    private Aid2(final byte[] data, final int offset, final int length) {
        // A 4-byte array throws here, while 5 and 16 bytes are accepted.
        if (length < 5 || length > 16)
            throw new IllegalArgumentException("AID must be between 5 and 16 bytes: "+length);

        aid = Arrays.copyOfRange(data,offset,offset+length);
    }

    public final byte[] getBytes() {
        return aid.clone();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (getClass() != obj.getClass())
            return false;

        final Aid2 other = (Aid2) obj;
        return Arrays.equals(aid, other.aid);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        // Arrays with equal contents give equal hashes, which matches equals; the constant only
        // shifts every hash by 31.
        return prime + Arrays.hashCode(aid);
    }

    @Override
    public final String toString() {
        return HexUtils.bytesToHex(aid);
    }

}

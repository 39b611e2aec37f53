/*
 * Holds a bit string's value bytes, whose first byte gives the count of unused trailing bits. It
 * stores the whole value as given for re-encoding and exposes the content bytes after the first
 * byte separately.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;

public class ImplicitBitString extends DataElement {
    private byte[] data;
    private int unusedBits;

    public ImplicitBitString(Tag tag, byte[] buffer) {
        this(tag, buffer, 0, buffer.length);
    }

    /**
     * The copy includes the leading unused-bits byte. A zero length is rejected because that byte
     * is required.
     */
    public ImplicitBitString(Tag tag, byte[] buffer, int offset, int length) {
        super(tag);
        if (length == 0) {
            throw new RuntimeException("missing initial byte");
        }
        this.data = new byte[length];
        CrtTemplate.copyBytes(buffer, offset, this.data, 0, length);
        // Masking with 0x7F ignores the high bit, so a first byte of 0x83 gives 3. The result is
        // never negative, so only counts from 8 to 127 are rejected.
        this.unusedBits = (this.data[0] & Byte.MAX_VALUE);
        if ((this.unusedBits < 0) || (this.unusedBits > 7)) {
            throw new RuntimeException("wrong range length");
        }
    }

    public int getBerValue(byte[] buffer, int offset) {
        return CrtTemplate.copyBytes(this.data, 0, buffer, offset, this.data.length);
    }

    public int getBerValueLength() {
        return this.data.length;
    }

    /**
     * Drops the unused-bits byte, so a one-byte value yields an empty array.
     */
    public byte[] getBits() {
        int i = this.data.length - 1;
        byte[] bits = new byte[i];
        CrtTemplate.copyBytes(this.data, 1, bits, 0, i);
        return bits;
    }

    public int getUnusedBitLength() {
        return this.unusedBits;
    }
}

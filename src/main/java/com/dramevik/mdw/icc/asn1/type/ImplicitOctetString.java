/*
 * Element wrapping a byte array that is written out verbatim.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.Arrays;

public class ImplicitOctetString extends DataElement {
    private byte[] bytes;

    /**
     * Keeps the caller's array itself, so later changes to that array change this element.
     */
    public ImplicitOctetString(Tag tag, byte[] bytes) {
        super(tag);
        this.bytes = bytes;
    }

    public ImplicitOctetString(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        // Copies the range, decoupling it from the source buffer.
        this.bytes = Arrays.copyOfRange(data, offset, offset + length);
    }

    public int getBerValue(byte[] buffer, int offset) {
        System.arraycopy(this.bytes, 0, buffer, offset, this.bytes.length);
        return offset + this.bytes.length;
    }

    public int getBerValueLength() {
        return this.bytes.length;
    }

    public int getBytes(byte[] buffer, int offset) {
        return getBerValue(buffer, offset);
    }

    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getBytes() {
        return this.bytes;
    }

    public int getLength() {
        return this.bytes.length;
    }
}

/*
 * Element whose value is exactly one unsigned byte, range 0 to 255, stored as an int.
 */
package com.dramevik.mdw.icc.asn1.type;

public class ImplicitByte extends DataElement {
    protected int value;

    public ImplicitByte(Tag tag, int value) {
        super(tag);
        if ((value < 0) || (value > 255)) {
            throw new RuntimeException("range");
        }
        this.value = value;
    }

    public ImplicitByte(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        if (length != 1) {
            throw new RuntimeException("length");
        }
        // Masking with 0xFF reads the byte as unsigned, so 0xFF gives 255, not -1.
        this.value = (data[offset] & 0xFF);
    }

    /**
     * Returns the offset just past the written byte.
     */
    public int getBerValue(byte[] buffer, int offset) {
        buffer[offset] = ((byte) this.value);
        return offset + 1;
    }

    public int getBerValueLength() {
        return 1;
    }

    public int getValue() {
        return this.value;
    }
}

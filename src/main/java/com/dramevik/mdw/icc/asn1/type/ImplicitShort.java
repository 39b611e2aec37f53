/*
 * Element holding an unsigned 16-bit value, range 0 to 65535, encoded as two big-endian bytes.
 */
package com.dramevik.mdw.icc.asn1.type;

public class ImplicitShort extends DataElement {
    private int value;

    public ImplicitShort(Tag tag, int value) {
        super(tag);
        if ((value < 0) || (value > 65535)) {
            throw new RuntimeException("range");
        }
        this.value = value;
    }

    public ImplicitShort(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        if (length != 2) {
            throw new RuntimeException("length");
        }
        // Big-endian unsigned read: bytes 01 02 give 258, and FF FF gives 65535.
        this.value =
                ((data[offset] & 0xFF) << 8 | data[(offset + 1)] & 0xFF);
    }

    /**
     * Writes the high byte, then the low byte, and returns the offset just past them.
     */
    public int getBerValue(byte[] buffer, int offset) {
        int i = offset + 1;
        int j = this.value;
        buffer[offset] = ((byte) (j >> 8));
        buffer[i] = ((byte) j);
        return i + 1;
    }

    public int getBerValueLength() {
        return 2;
    }

    public int getValue() {
        return this.value;
    }
}

/*
 * Element with an empty value, reading and writing no bytes.
 */
package com.dramevik.mdw.icc.asn1.type;

public class ImplicitNull extends DataElement {
    public ImplicitNull(Tag tag) {
        super(tag);
    }

    public ImplicitNull(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        // Decoding accepts only a zero-length value.
        if (length != 0) {
            throw new RuntimeException("length");
        }
    }

    public int getBerValue(byte[] buffer, int offset) {
        return offset;
    }

    public int getBerValueLength() {
        return 0;
    }
}

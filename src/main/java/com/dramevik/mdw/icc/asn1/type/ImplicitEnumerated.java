/*
 * Element that keeps its value bytes exactly as given and writes them back unchanged.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;

public class ImplicitEnumerated extends DataElement {
    private byte[] bytes;

    public ImplicitEnumerated(Tag tag, byte[] data) {
        this(tag, data, 0, data.length);
    }

    /**
     * A zero length throws. Any other length is copied out of the source, so later changes to the
     * caller's array do not affect this element.
     */
    public ImplicitEnumerated(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        if (length == 0) {
            throw new RuntimeException("missing initial byte");
        }
        this.bytes = new byte[length];
        CrtTemplate.copyBytes(data, offset, this.bytes, 0, length);
    }

    public int getBerValue(byte[] buffer, int offset) {
        return CrtTemplate.copyBytes(this.bytes, 0, buffer, offset, this.bytes.length);
    }

    public int getBerValueLength() {
        return this.bytes.length;
    }
}

/*
 * Integer element encoded in the fewest big-endian bytes, from one to four. Negative values always
 * take four bytes.
 */
package com.dramevik.mdw.icc.asn1.type;

public class ImplicitVarInt extends DataElement {
    private int value;

    /**
     * No range check: any int is accepted.
     */
    public ImplicitVarInt(Tag tag, int value) {
        super(tag);
        this.value = value;
    }

    public ImplicitVarInt(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        if ((length <= 0) || (length > 4)) {
            throw new RuntimeException("length");
        }
        this.value = 0;
        for (int i = 0; i < length; i++) {
            // Each byte shifts the running value left by 8. Bytes 01 2C give 300, and four bytes
            // starting 0x80 or above give a negative value.
            this.value = (this.value << 8 | data[(offset + i)] & 0xFF);
        }
    }

    /**
     * Each high byte is written only when the value needs it. For example, 300 writes 01 2C, and a
     * leading zero byte in the decoded input is not restored.
     */
    public int getBerValue(byte[] buffer, int offset) {
        int i = this.value;
        if ((i < 0) || (i > 16777215)) {
            buffer[offset] = ((byte) (i >> 24));
            offset++;
        }
        if ((i < 0) || (i > 65535)) {
            buffer[offset] = ((byte) (i >> 16));
            offset++;
        }
        if ((i < 0) || (i > 255)) {
            buffer[offset] = ((byte) (i >> 8));
            offset++;
        }
        buffer[offset] = ((byte) i);
        return offset + 1;
    }

    /**
     * Must match the byte count getBerValue writes, so both apply the same thresholds.
     */
    public int getBerValueLength() {
        int i = this.value;
        if ((i < 0) || (i > 16777215)) {
            return 4;
        }
        if (i > 65535) {
            return 3;
        }
        if (i > 255) {
            return 2;
        }
        return 1;
    }

    public int getValue() {
        return this.value;
    }
}

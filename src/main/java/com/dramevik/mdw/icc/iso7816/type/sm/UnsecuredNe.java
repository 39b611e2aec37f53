/*
 * Holds an optional length value, 0 to 65535, under tag 0x96 or 0x97, written as one value byte up
 * to 256 and two bytes above that; null means empty content. getBerValueLength must report the
 * same byte count that getBerValue writes.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.Tag;

public class UnsecuredNe extends com.dramevik.mdw.icc.asn1.type.DataElement {
    public static final Tag tag = new Tag(0x96);
    public static final Tag tagAlt = new Tag(0x97);

    private Integer value;

    public UnsecuredNe(Tag tag, byte[] buf, int offset, int length) {
        super(tag);
        // More than two content bytes is rejected; zero bytes leaves value null.
        if (length > 2) {
            throw new RuntimeException("length");
        }
        if (length > 0) {
            int len;
            if (length == 1) {
                len = ((buf[offset] & 0xFF));
                // A single 0x00 byte reads as 256, matching getBerValue, which writes 256 as 0x00.
                if (len == 0) {
                    len = 256;
                }
            } else {
                // Two bytes are big-endian, e.g. 0x01 0x2C gives 300.
                len = ((buf[offset]  & 0xFF) << 8) | (buf[offset + 1] & 0xFF);
            }
            value = len;
        }
    }

    public UnsecuredNe(Integer unsecuredNe) {
        super(tag);
        // 65536 does not fit in two bytes; clamp it to the largest encodable value
        if(unsecuredNe != null && unsecuredNe == 65536){
            unsecuredNe = 65535;
        }
        if (unsecuredNe != null) {
            // Checked after the clamp, so 65536 passes and anything above it or below zero throws.
            if ((unsecuredNe < 0) || (unsecuredNe > 65535)) {
                throw new RuntimeException("range");
            }
        }
        this.value = unsecuredNe;
    }

    public UnsecuredNe(boolean b, Integer secNe) {
        super(b ? tagAlt : tag);
        if(secNe != null && secNe == 65536){
            secNe = 65535;
        }
        if (secNe != null) {
            if ((secNe < 0) || (secNe > 65535)) {
                throw new RuntimeException("range");
            }
        }
        this.value = secNe;
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        if (value != null) {
            // e.g. 300 is above 256, so it goes out as 0x01 then 0x2C.
            if (value <= 256) {
                buffer[offset++] = (byte) (value.intValue());
            } else {
                buffer[offset++] = (byte) (value.intValue() >> 8);
                buffer[offset++] = (byte) (value.intValue());
            }
        }
        return offset;
    }

    @Override
    public int getBerValueLength() {
        if (value == null) {
            return 0;
        }
        if (value <= 256) {
            return 1;
        }
        return 2;
    }

}

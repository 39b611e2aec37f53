/*
 * Encodes an integer offset under tag 0x54 as big-endian bytes, using the byte count that
 * getBerValueLength chooses.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.math.BigInteger;

public class Offset extends DataElement {
    private static Tag tag = new Tag(0x54);

    private int offset;
    
    public Offset(int o) {
        super(tag);
        offset = o;
    }

    @Override
    public int getBerValue(byte[] buf, int off) {
        int len = getBerValueLength();
        if (len == 1) {
            buf[off] = (byte) offset;
            return off + 1;
        }
        // Copies the last len bytes of the big-endian form, so a length of 2 gives the low 16 bits: 300
        // gives 01 2C.
        return CrtTemplate.copyBytes(
            new byte[]{(byte) (offset >>> 24), (byte) (offset >>> 16), (byte) (offset >>> 8), (byte) offset},
            4 - len, buf, off, len
        );
    }

    @Override
    public int getBerValueLength() {
        // For example, 200 takes 1 byte, 300 takes 2, and 70000 (0x11170) takes 3. Above 65535 the
        // count is BigInteger's two's-complement length, so 0x800000 takes 4 bytes with a leading
        // zero. A negative value also falls in the one-byte branch, so only its low byte is
        // written.
        if (offset <= 255) return 1;
        if (offset > 255 && offset <= 65535) return 2;
        return BigInteger.valueOf(offset).toByteArray().length;
    }
}

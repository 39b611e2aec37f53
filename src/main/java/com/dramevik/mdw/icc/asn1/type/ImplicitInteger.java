/*
 * Integer element that keeps both the encoded bytes and the BigInteger value, re-emitting the
 * stored bytes when encoding.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;

import java.math.BigInteger;
import java.util.Arrays;

public class ImplicitInteger extends DataElement {
    private byte[] encoded;
    private BigInteger value;

    public ImplicitInteger(Tag tag, BigInteger value) {
        super(tag);
        // toByteArray gives the shortest two's-complement form, so 128 becomes 00 80 and -1
        // becomes FF.
        this.encoded = value.toByteArray();
        this.value = value;
    }

    public ImplicitInteger(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        this.encoded = new byte[length];
        CrtTemplate.copyBytes(data, offset, this.encoded, 0, length);
        // BigInteger reads the bytes as signed big-endian, so FF decodes to -1. An empty range
        // throws NumberFormatException. The copied bytes are re-emitted as received, even if they
        // are not minimal.
        this.value = new BigInteger(Arrays.copyOfRange(data, offset, offset + length));
    }

    public int getBerValue(byte[] buffer, int offset) {
        return CrtTemplate.copyBytes(this.encoded, 0, buffer, offset, this.encoded.length);
    }

    public int getBerValueLength() {
        return this.encoded.length;
    }

    public BigInteger getValue() {
        return this.value;
    }

    public String toString() {
        return getValue().toString();
    }
}

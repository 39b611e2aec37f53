/*
 * Integer element that keeps both the exact value bytes, which are used for encoding, and their
 * BigInteger reading.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

import java.math.BigInteger;
import java.util.Arrays;

public class ImplicitInteger extends DataElement
{
    public byte[]     bytes;
    public BigInteger value;


    public ImplicitInteger(final BerTag tag, final BigInteger value)
    {
        
        super(tag);
        // toByteArray gives minimal big-endian two's complement; for example, 255 becomes 00 FF,
        // which is 2 bytes.
        this.bytes = value.toByteArray();
        this.value = value;
    }


    public ImplicitInteger(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        bytes = new byte[length];
        ByteArrays.copy(buffer, offset, bytes, 0, bytes.length);
        // Read as signed big-endian, so FF gives -1. A zero length makes the BigInteger
        // constructor throw NumberFormatException.
        value = new BigInteger(Arrays.copyOfRange(buffer, offset, offset + length));
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        offset = ByteArrays.copy(bytes, 0, buffer, offset, bytes.length);
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        return bytes.length;
    }


    public BigInteger getValue()
    {
        return value;
    }


    @Override
    public String toString()
    {
        return getValue().toString();
    }
}

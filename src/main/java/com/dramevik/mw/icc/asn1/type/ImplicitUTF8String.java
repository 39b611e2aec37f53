/*
 * UTF-8 string element that keeps both the encoded bytes, which are used for output, and the
 * decoded String.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

import java.nio.charset.Charset;

public class ImplicitUTF8String extends DataElement
{
    public byte[] bytes;
    public String value;


    public ImplicitUTF8String(final BerTag tag, final String value)
    {
        
        super(tag);
        // The encoded length comes from bytes, not from the number of characters; for example, "é"
        // gives 2 bytes.
        this.bytes = value.getBytes(Charset.forName("UTF8"));
        this.value = value;
    }


    public ImplicitUTF8String(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);

        bytes = new byte[length];
        ByteArrays.copy(buffer, offset, bytes, 0, bytes.length);
        // Decoding with an explicit Charset replaces malformed sequences, but bytes still holds
        // the original input, so re-encoding reproduces it exactly.
        value = new String(buffer, offset, length, Charset.forName("UTF8"));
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


    public String getValue()
    {
        return value;
    }


    @Override
    public String toString()
    {
        return value;
    }
}

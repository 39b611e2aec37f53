/*
 * Octet-string element whose value is a byte array, written out verbatim.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Arrays;

public class ImplicitOctetString extends DataElement
{
    public byte[] data;


    public ImplicitOctetString(final BerTag tag, final byte[] data)
    {
        
        super(tag);
        
        // Keeps the caller's array rather than copying it, so later changes to that array show up
        // in the encoding.
        this.data = data;
    }


    public ImplicitOctetString(final BerTag tag, byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        // The parse path copies the slice, so the source buffer can be reused afterwards.
        data = Arrays.copyOfRange(buffer, offset, offset + length);
    }


    @Override
    public int getBerValue(final byte[] buffer, final int offset)
    {
        System.arraycopy(data, 0, buffer, offset, data.length);
        return offset + data.length;
    }


    @Override
    public int getBerValueLength()
    {
        return data.length;
    }


    public int getBytes(final byte[] buffer, final int offset)
    {
        // Same as getBerValue: writes the value bytes and returns the offset after them.
        return getBerValue(buffer, offset);
    }


    public byte[] getBytes()
    {
        // Returns the internal array itself, not a copy.
        return data;
    }


    public int getLength()
    {
        return data.length;
    }
}

/*
 * Holds the raw value bytes of an enumerated element and writes them back unchanged, with no
 * numeric interpretation.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

public class ImplicitEnumerated extends DataElement
{
    public byte[] data;


    public ImplicitEnumerated(final BerTag tag, final byte[] data)
    {
        // Goes through the copying constructor, so the array given here is copied rather than
        // kept.
        this(tag, data, 0, data.length);
    }


    public ImplicitEnumerated(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        // An empty value is rejected, so data always holds at least one byte.
        if (length == 0)
        {
            throw new RuntimeException("missing initial byte");
        }
        data = new byte[length];
        ByteArrays.copy(buffer, offset, data, 0, data.length);
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        offset = ByteArrays.copy(data, 0, buffer, offset, data.length);
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        return data.length;
    }
}

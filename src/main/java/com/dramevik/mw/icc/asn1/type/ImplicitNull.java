/*
 * Element with an empty value: it reads nothing and writes nothing beyond its tag and length.
 */
package com.dramevik.mw.icc.asn1.type;

public class ImplicitNull extends DataElement
{

    public ImplicitNull(final BerTag tag)
    {
        
        super(tag);
    }


    public ImplicitNull(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        // Any content byte is rejected, so a parsed NULL always has length 0.
        if (length != 0)
        {
            throw new RuntimeException("length");
        }
    }


    @Override
    public int getBerValue(final byte[] buffer, final int offset)
    {
        // Writes nothing and returns the offset unchanged.
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        return 0;
    }
}

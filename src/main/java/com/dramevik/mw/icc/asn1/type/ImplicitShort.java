/*
 * Unsigned 16-bit element, always encoded as exactly two big-endian bytes.
 */
package com.dramevik.mw.icc.asn1.type;

public class ImplicitShort extends DataElement
{
    public int data;


    public ImplicitShort(final BerTag tag, final int data)
    {
        
        super(tag);
        
        // Limits the value to 0..65535, so both encoded bytes are meaningful.
        if (data < 0 || data > 0xFFFF)
        {
            throw new RuntimeException("range");
        }
        this.data = data;
    }


    public ImplicitShort(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        if (length != 2)
        {
            throw new RuntimeException("length");
        }
        // Masking with 0xff stops sign extension; for example, 12 34 gives 0x1234, which is 4660.
        data = ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        // Writes the high byte first to match the parse order.
        buffer[offset++] = (byte) (data >> 8);
        buffer[offset++] = (byte) data;
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        return 2;
    }


    public int getValue()
    {
        return data;
    }
}

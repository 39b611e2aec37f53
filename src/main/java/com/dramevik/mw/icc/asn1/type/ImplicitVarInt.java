/*
 * Integer element of 1 to 4 big-endian bytes that is written with the fewest bytes its value
 * needs.
 */
package com.dramevik.mw.icc.asn1.type;

public class ImplicitVarInt extends DataElement
{
    public int data;


    public ImplicitVarInt(final BerTag tag, final int data)
    {
        
        super(tag);
        
        this.data = data;
    }


    public ImplicitVarInt(final BerTag tag, final byte[] buffer, final int offset, final int length)
    {
        
        super(tag);
        
        // At most 4 bytes are accepted, because that is all an int can hold.
        if (length <= 0 || length > 4)
        {
            throw new RuntimeException("length");
        }
        data = 0;
        for (int i = 0; i < length; i++)
        {
            // Example: 01 00 gives 256. Four bytes with the top bit set give a negative int, and a
            // leading 00 is accepted but dropped when the value is encoded again.
            data = (data << 8) | (buffer[offset + i] & 0xFF);
        }
    }


    @Override
    public int getBerValue(final byte[] buffer, int offset)
    {
        // Each higher byte is written only when the value needs it; for example, 0x1234 writes 12
        // 34. A negative value always takes all 4 bytes.
        if(data < 0 || data > 0xFFFFFF)
            buffer[offset++] = (byte) (data >> 24);
        if(data < 0 || data > 0xFFFF)
            buffer[offset++] = (byte) (data >> 16);
        if(data < 0 || data > 0xFF)
            buffer[offset++] = (byte) (data >> 8);
        buffer[offset++] = (byte) data;
        return offset;
    }


    @Override
    public int getBerValueLength()
    {
        // Must pick the same byte count as getBerValue; once the check for a negative value is
        // done, the later comparisons only need the upper bounds.
        if(data < 0 || data > 0xFFFFFF)
            return 4;
        if(data > 0xFFFF)
            return 3;
        if(data > 0xFF)
            return 2;
        return 1;
    }


    public int getValue()
    {
        return data;
    }
}

package com.dramevik.mw.icc.asn1.type;

/**
 * BER TLV encoded NULL class
 */
public class Null extends ImplicitNull
{
    /**
     * BerTag for Null
     */
    public static final BerTag TAG = new BerTag(0x05);

    /**
     * standard constructor for parsing
     *
     * @param buffer
     *            byte array containing serialized NULL object
     * @param offset
     *            offset of NULL object
     * @param length
     *            length of NULL object
     */
    public Null(final byte[] buffer, final int offset, final int length)
    {
        super(TAG, buffer, offset, length);
    }


    /**
     * standard constructor for building
     */
    public Null()
    {
        super(TAG);
    }
}

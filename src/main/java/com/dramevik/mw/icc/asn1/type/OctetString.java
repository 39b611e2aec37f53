package com.dramevik.mw.icc.asn1.type;

/**
 * BER TLV encoded Octet String class
 */
public class OctetString extends ImplicitOctetString
{
    /**
     * BerTag for OctetString
     */
    public static final BerTag TAG = new BerTag(0x04);

    /**
     * standard constructor for parsing
     *
     * @param buffer
     *            byte array containing serialized OctetString object
     * @param offset
     *            offset of OctetString object
     * @param length
     *            length of OctetString object
     */
    public OctetString(final byte[] buffer, final int offset, final int length)
    {
        super(TAG, buffer, offset, length);
    }


    /**
     * standard constructor for building
     *
     * @param data
     *            bytes of OctetString object data value
     */
    public OctetString(final byte[] data)
    {
        super(TAG, data);
    }
}

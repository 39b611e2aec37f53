/*
 * Holds a resetting password as raw bytes under a fixed tag and writes them unchanged as the
 * element value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class ApplicationResettingPassword
    extends DataElement
{
    public static final BerTag TAG = new BerTag( 0x5F22 );
    /**
     * Kept by reference, so changes to the caller's array after construction change the encoded
     * value.
     */
    public byte[] puk;

    public ApplicationResettingPassword( byte[] puk )
    {
        super( TAG );
        this.puk = puk;
    }

    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        try {
            value = puk;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        // Copies every byte to data at pos and returns the index after the last one; a null puk
        // throws NullPointerException here.
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        try {
            return puk.length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }
}

/*
 * Holds a password as raw bytes under a fixed tag and writes them unchanged as the element value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class ApplicationPassword
    extends DataElement
{
    public static final BerTag TAG = new BerTag( 0x5F21 );
    /**
     * Stored by reference, not copied, so later changes to the caller's array change what is
     * encoded.
     */
    public byte[] pin;

    public ApplicationPassword( byte[] pin )
    {
        super( TAG );
        this.pin = pin;
    }

    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        try {
            value = pin;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        // Copies all pin bytes into data at pos and returns pos plus their count; data must have
        // room for them.
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        try {
            return pin.length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }
}

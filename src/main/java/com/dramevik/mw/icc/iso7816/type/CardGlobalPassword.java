/*
 * Holds a card-wide password as raw bytes under a fixed tag and writes them unchanged as the
 * element value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class CardGlobalPassword
    extends DataElement
{
    public static final BerTag TAG = new BerTag( 0x5F23 );
    /**
     * Stored by reference, so later changes to the caller's array alter the encoded value.
     */
    public byte[] globalPin;

    public CardGlobalPassword( byte[] globalPin )
    {
        super( TAG );
        this.globalPin = globalPin;
    }

    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        try {
            value = globalPin;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        // Copies all bytes at pos and returns pos plus their length; four bytes written at 10
        // return 14.
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        try {
            return globalPin.length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }
}

/*
 * Holds a card access number as raw bytes under a fixed tag and writes them unchanged as the
 * element value.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class CardAccessNumber
    extends DataElement
{
    public static final BerTag TAG = new BerTag( 0x5F24 );
    /**
     * Kept by reference; whatever the caller's array holds at write time is what gets encoded.
     */
    public byte[] cardAccessNo;

    public CardAccessNumber( byte[] cardAccessNo )
    {
        super( TAG );
        this.cardAccessNo = cardAccessNo;
    }

    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        try {
            value = cardAccessNo;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        // Copies the bytes into data at pos and returns the index after them, so the next element
        // can be written starting at the returned position.
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        try {
            return cardAccessNo.length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }
}

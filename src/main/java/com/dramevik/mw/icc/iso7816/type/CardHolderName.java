/*
 * Holds a cardholder name as text and encodes it as the element value using a stored charset name.
 * The String and buffer-slice constructors set that charset to UTF-8. The raw-array constructor
 * leaves it null, so the platform default charset is used for decoding and encoding.
 * getBerValueLength and getBerValue choose the charset the same way, so their sizes agree.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class CardHolderName
    extends DataElement
{
    public static final BerTag TAG = new BerTag( 0x5F20 );
    public String name;
    /**
     * Null only after the raw-array constructor; null selects the platform default charset.
     */
    public String encoding;

    public CardHolderName( String name )
    {
        super( TAG );
        this.name = name;
        encoding = "UTF8";
    }

    public CardHolderName( byte[] name )
    {
        super( TAG );
        this.name = new String( name );
    }

    public CardHolderName( byte[] data, int pos, int len )
    {
        super( TAG );
        try {
            name = new String( data, pos, len, "UTF8");
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        encoding = "UTF8";
    }

    public boolean equals( Object o )
    {
        return o != null && o instanceof CardHolderName
            && name.equals( ((CardHolderName)o).name );
    }

    /**
     * Writes the encoded name at pos and returns the index after it. With UTF-8, a name "é" takes
     * two bytes, so writing at 0 returns 2.
     */
    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        if( encoding == null ) {
            value = this.name.getBytes();
        } else {
            try {
                value = this.name.getBytes( encoding );
            } catch( Exception e ) {
                throw new RuntimeException( e );
            }
        }
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        if( encoding == null ) {
            return name.getBytes().length;
        }
        try {
            return this.name.getBytes( encoding ).length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    public String getName()
    {
        return name;
    }

    public int hashCode()
    {
        return name.hashCode();
    }
}

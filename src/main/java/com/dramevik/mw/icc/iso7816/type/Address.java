/*
 * Holds a postal address string as a tagged data element. Parsing decodes it from UTF-8 bytes, and
 * writing encodes it back to UTF-8. The value length and the written bytes come from the same
 * UTF-8 encoding, so a buffer sized with getBerValueLength can then be filled by getBerValue.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

public class Address
    extends DataElement
{
    public static final BerTag TAG = new BerTag(0x5F42);
    public String address;

    public Address( String a )
    {
        super( TAG );
        address = a;
    }

    public Address( byte[] data, int pos, int len )
    {
        super( TAG );
        try {
            // Decodes exactly len bytes starting at pos. Any exception, including the checked
            // encoding exception, is rethrown unchecked.
            address = new String( data, pos, len, "UTF8");
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    public boolean equals( Object o )
    {
        return o != null && o instanceof Address
            && this.address.equals( ((Address)o).address );
    }

    /**
     * Writes the UTF-8 bytes at pos and returns the index just past them. For "abc" written at 5,
     * bytes go to 5..7 and 8 is returned.
     */
    public int getBerValue( byte[] data, int pos )
    {
        byte[] value;
        try {
            value = address.getBytes("UTF8");
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
        System.arraycopy( value, 0, data, pos, value.length );
        return pos + value.length;
    }

    public int getBerValueLength()
    {
        try {
            return address.getBytes("UTF8").length;
        } catch( Exception e ) {
            throw new RuntimeException( e );
        }
    }
    /**
     * Hashes only the string, matching equals; a null address makes both throw.
     */
    public int hashCode()
    {
        return address.hashCode();
    }
}

/*
 * Wraps an application identifier as a tagged octet string built from hex text or raw bytes, and
 * tests whether it starts with a given byte prefix.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.util.ByteArrays;

public class Aid
    extends ImplicitOctetString
{
    public static final BerTag TAG = new BerTag( 0x4F );

    public Aid( String hex )
    {
        super( TAG, ByteArrays.fromHexString( hex ) );
    }

    public Aid( byte[] value )
    {
        super( TAG, value );
    }

    public Aid( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }

    /**
     * Compares byte by byte from the start. An empty prefix matches, a prefix longer than the
     * identifier never does, and A0 00 matches A0 00 00 01.
     */
    public boolean startsWith( byte[] aid )
    {
        byte[] ourAid = getBytes();
        if( aid.length > ourAid.length )
            return false;
        for( int i=0; i<aid.length; i++ )
            if( aid[i] != ourAid[i] )
                return false;
        return true;
    }
}

/*
 * Tagged octet string holding a command as raw bytes, built from an array or from len bytes of a
 * buffer starting at pos.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class CommandToPerform
    extends ImplicitOctetString
{
    public static final BerTag TAG = new BerTag( 0x52 );

    public CommandToPerform( byte[] value )
    {
        super( TAG, value );
    }

    public CommandToPerform( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }
}

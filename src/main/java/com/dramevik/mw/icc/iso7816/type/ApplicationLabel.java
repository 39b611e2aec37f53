/*
 * Tagged octet string for an application label, taking raw bytes or a slice of a buffer; no
 * character decoding happens here.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class ApplicationLabel
    extends ImplicitOctetString
{
    public static final BerTag TAG = new BerTag( 0x50 );

    public ApplicationLabel( byte[] value )
    {
        super( TAG, value );
    }

    public ApplicationLabel( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }
}

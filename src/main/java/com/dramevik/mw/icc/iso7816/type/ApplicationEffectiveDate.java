/*
 * Date element whose year, month and day handling is inherited unchanged; it only fixes the tag
 * used when building or parsing.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

public class ApplicationEffectiveDate
    extends YyMmDd
{
    public static final BerTag TAG = new BerTag( 0x5F25 );

    public ApplicationEffectiveDate( int yy, int mm, int dd )
    {
        super( TAG, yy, mm, dd );
    }

    public ApplicationEffectiveDate( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }
}

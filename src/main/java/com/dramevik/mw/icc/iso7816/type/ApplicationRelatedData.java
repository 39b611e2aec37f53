/*
 * Template grouping an optional effective date and an optional expiration date. When parsing, the
 * static factory maps each nested tag to the date class to build. The getters then fetch the
 * parsed elements by class, so the registered tag and class must agree.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;

/**
 * <tt>BER-TLV Tag: ‘6E’</tt> 
 * 
 * Application Related Data, holding the optional application effective date ‘5F25’
 * and application expiration date ‘5F24’.
 *
 */

public class ApplicationRelatedData
    extends Template
{
    public static final BerTag TAG = new BerTag( 0x6E );

    /**
     * Shared by all instances and filled once in the static block, with only the two date tags
     * registered, each taken from its class's TAG constant.
     */
    public static DataElementFactory elementFactory;
    static
    {
        HashMap map = new HashMap();
        map.put( ApplicationEffectiveDate.TAG, ApplicationEffectiveDate.class );
        map.put( ApplicationExpirationDate.TAG, ApplicationExpirationDate.class );
        elementFactory = new MapDataElementFactory( map );
    }

    public ApplicationRelatedData(
        ApplicationEffectiveDate effectiveDate,
        ApplicationExpirationDate expirationDate )
    {
        super( TAG, effectiveDate, expirationDate );
    }

    public ApplicationRelatedData( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }

    public ApplicationEffectiveDate getEffectiveDate()
    {
        return getOptionalElement( ApplicationEffectiveDate.class );
    }

    /**
     * Supplies the tag-to-class map that the inherited parser uses for nested elements.
     */
    public DataElementFactory getElementFactory()
    {
        return elementFactory;
    }

    public ApplicationExpirationDate getExpirationDate()
    {
        return getOptionalElement( ApplicationExpirationDate.class );
    }
}

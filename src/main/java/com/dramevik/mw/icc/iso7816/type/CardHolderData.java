/*
 * Template for cardholder details: a mandatory name plus an optional address and date of birth. It
 * can be built from those three, from an element array or list, or by parsing. When parsing, the
 * static factory maps each nested tag to its class, and the getters fetch elements by class.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.List;

public class CardHolderData
    extends Template
{
    public static final BerTag TAG = new BerTag( 0x65 );

    public static DataElementFactory elementFactory;
    static
    {
        // The 5F20 and 5F42 entries equal the TAG constants of CardHolderName and Address, so
        // parsed children become the classes the getters ask for.
        HashMap map = new HashMap();
        map.put( new BerTag( 0x5F20 ), CardHolderName.class );
        map.put( new BerTag( 0x5F42 ), Address.class );
        map.put( new BerTag( 0x5F2B ), DateOfBirth.class );
        elementFactory = new MapDataElementFactory( map );
    }

    public CardHolderData( CardHolderName name, Address address, DateOfBirth dob )
    {
        super( TAG, name, address, dob );
    }

    public CardHolderData( DataElement[] e )
    {
        super( TAG, e );
    }

    public CardHolderData( List<DataElement> data )
    {
        super( TAG, data );
    }

    public CardHolderData( byte[] temp, int pos, int len )
    {
        super( TAG, temp, pos, len );
    }

    public Address getAddress()
    {
        return getOptionalElement( Address.class );
    }

    public DateOfBirth getDateOfBirth()
    {
        return getOptionalElement( DateOfBirth.class );
    }

    public DataElementFactory getElementFactory()
    {
        return elementFactory;
    }

    public CardHolderName getName()
    {
        return getMandatoryElement( CardHolderName.class );
    }
}

package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.pki.CvcCardholderPublicKey;
import com.dramevik.mw.icc.iso7816.type.pki.CvcIssuerIdentificationNumber;

import java.util.HashMap;

/**
 * Template pairing an issuer identification number with a cardholder public key. It can be built
 * from the two elements, from their raw bytes, or by parsing, where the static factory maps the
 * two nested tags to their classes. The getters then pull each element by class through the
 * mandatory lookup.
 */
public class CardCertificateStaticPublicKey
    extends Template
{
    public static final BerTag TAG = new BerTag( 0x5FC10A );

    public static DataElementFactory elementFactory;
    static
    {
        HashMap map = new HashMap();
        // Keys come from each element class's own TAG constant, so parsing and lookup by class
        // agree.
        map.put( CvcIssuerIdentificationNumber.TAG, CvcIssuerIdentificationNumber.class );
        map.put( CvcCardholderPublicKey.TAG, CvcCardholderPublicKey.class );
        elementFactory = new MapDataElementFactory( map );
    }

    public CardCertificateStaticPublicKey(
        CvcIssuerIdentificationNumber issuerIdentificationNumber,
        CvcCardholderPublicKey cvcPublicKey )
    {
        super( TAG, issuerIdentificationNumber, cvcPublicKey );
    }

    public CardCertificateStaticPublicKey( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }

    /**
     * Wraps each raw array in its element type, then delegates to the two-element constructor.
     */
    public CardCertificateStaticPublicKey( byte[] issuerIdentificationNumberData, byte[] cvcPublicKeyData )
    {
        this( new CvcIssuerIdentificationNumber( issuerIdentificationNumberData ), new CvcCardholderPublicKey( cvcPublicKeyData ) );
    }

    public DataElementFactory getElementFactory()
    {
        return elementFactory;
    }

    public byte[] getIssuerId()
    {
        return getMandatoryElement( CvcIssuerIdentificationNumber.class ).getBytes();
    }

    /**
     * Returns the key element's value through getBerValue, while getIssuerId reads its element
     * with getBytes.
     */
    public byte[] getPublicKey()
    {
        return getMandatoryElement( CvcCardholderPublicKey.class ).getBerValue();
    }
}

/*
 * Tagged octet string for a cryptographic mechanism identifier.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * Cryptographic mechanism identifier (tag '06').
 *
 */
public class CryptographicMechanismIdentifier
    extends ImplicitOctetString
{
    public static final BerTag TAG = new BerTag( 0x06 );

	  public CryptographicMechanismIdentifier(String value) {
        // Takes the string's bytes in the platform default charset, with no hex decoding, unlike
        // Aid's string constructor.
        super( TAG, value.getBytes() );
	  }
    public CryptographicMechanismIdentifier( byte[] data, int pos, int len )
    {
        super( TAG, data, pos, len );
    }    
}

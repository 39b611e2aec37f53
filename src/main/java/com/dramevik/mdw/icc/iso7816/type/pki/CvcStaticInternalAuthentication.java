/*
 * Holds a CV certificate's signature bytes as an octet string under tag 5F37. The public tag
 * constant is the key that the certificate template's getDigitalSignature uses to find this
 * element.
 */
package com.dramevik.mdw.icc.iso7816.type.pki;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * 7816-4 <br>
 * Static Internal Authentication (sometimes labeled Digital Signature)
 */
public class CvcStaticInternalAuthentication extends ImplicitOctetString
{
	// Tag '5F 37'
	public static final Tag tag = new Tag(0x5F37);


	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CvcStaticInternalAuthentication(byte [] data)
	{
		super(tag, data);
	}

	public CvcStaticInternalAuthentication(byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);
	}

}

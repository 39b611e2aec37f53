/*
 * Holds a CV certificate's issuer identification number as an octet string under tag 42. The
 * public tag constant is the key that the certificate template's getIdentificationNumber uses to
 * find this element.
 */
package com.dramevik.mdw.icc.iso7816.type.pki;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * 7816-4 <br>
 * Issuer Identification Number (sometimes labeled Identification Number)
 */
public class CvcIssuerIdentificationNumber extends ImplicitOctetString
{
	// Tag = '42'
	public static final Tag tag = new Tag(0x42);

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CvcIssuerIdentificationNumber(byte [] data)
	{
		super(tag, data);
	}

	public CvcIssuerIdentificationNumber(byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);
	}
}

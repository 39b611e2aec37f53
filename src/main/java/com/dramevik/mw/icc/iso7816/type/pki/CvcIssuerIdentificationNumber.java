/*
 * Octet-string element with implicit tag 42 carrying the issuer identification number, built from
 * a whole array or from bs[i..i+length).
 */
package com.dramevik.mw.icc.iso7816.type.pki;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class CvcIssuerIdentificationNumber extends ImplicitOctetString  {
	
	public static final BerTag TAG	 = new BerTag(0x42);
	
	public CvcIssuerIdentificationNumber(byte[] value) {
		super(TAG, value);
	}
	
	public CvcIssuerIdentificationNumber(byte[] bs, int i, int length) {
		super(TAG, bs, i, length);
	}
}

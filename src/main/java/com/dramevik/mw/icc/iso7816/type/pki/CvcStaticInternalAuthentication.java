/*
 * Octet-string element with implicit tag 5F37, which the certificate template reads through
 * getDigitalSignature; built from a slice or a whole array.
 */
package com.dramevik.mw.icc.iso7816.type.pki;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class CvcStaticInternalAuthentication extends ImplicitOctetString {
	
	public static final BerTag TAG	 = new BerTag(0x5F37);

	public CvcStaticInternalAuthentication(byte[] bs, int i, int length) {
		super(TAG, bs, i, length);
	}

	public CvcStaticInternalAuthentication(byte[] value) {
		super(TAG, value);
	}	
	
	
}

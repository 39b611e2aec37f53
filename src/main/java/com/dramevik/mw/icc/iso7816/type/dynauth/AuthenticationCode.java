package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * The implicit dynAuth AuthenticationCode data element class should be used
 * when a primitive dynAuth AuthenticationCode data element is explicitly
 * required.
 */

public class AuthenticationCode extends ImplicitOctetString {
	
	/**
	 * Context tag 0x84 within the dynamic authentication template.
	 */
	public static final BerTag		TAG	= new BerTag(0x84);

	public AuthenticationCode(byte[] value) {
		super(TAG, value);
	}

	/**
	 * The value is vL bytes read from buffer starting at vI.
	 */
	public AuthenticationCode(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}

}

package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * The implicit dynAuth Challenge data element class should be used when a
 * primitive dynAuth Challenge data element is explicitly required.
 */

public class Challenge extends ImplicitOctetString {
	/**
	 * Same tag number as DynAuthNonce, so the two are told apart only by the enclosing template.
	 */
	public static final BerTag TAG = new BerTag(0x81);

	public Challenge(byte[] value) {
		super(TAG, value);
	}

	/**
	 * The value is vL bytes read from buffer starting at vI.
	 */
	public Challenge(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}

}

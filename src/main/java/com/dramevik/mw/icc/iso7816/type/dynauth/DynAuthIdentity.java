/*
 * Wraps an octet string under context tag 0x80, the same tag Witness uses, either from a given
 * value or from a buffer range.
 */
package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class DynAuthIdentity extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x80);
	
	public DynAuthIdentity(byte[] value) {
		super(TAG, value);
	}

	public DynAuthIdentity(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}
	
}

/*
 * Wraps an octet string under context tag 0x81, the same tag Challenge uses, either from a given
 * value or from a buffer range.
 */
package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class DynAuthNonce extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x81);

	public DynAuthNonce(byte[] value) {
		super(TAG, value);
	}

	public DynAuthNonce(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}

}

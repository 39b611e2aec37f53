/*
 * Groups dynamic-authentication elements as a constructed sequence under context tag 0xA0. It can
 * be built from an identity and a nonce, from any element array, or by parsing a buffer range.
 */
package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

public class IdentificationTemplate extends ImplicitConstructedSequence {
	public static final BerTag TAG = new BerTag(0xa0);

	public IdentificationTemplate(DynAuthIdentity dynAuthIdentity,
			DynAuthNonce dynAuthNonce) {
		// The identity always comes before the nonce in the element list.
		super(TAG, new DataElement[] {dynAuthIdentity, dynAuthNonce});
	}

	public IdentificationTemplate(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}
	
	public IdentificationTemplate(DataElement[] elementList) {
		super(TAG, elementList);
	}
	
}

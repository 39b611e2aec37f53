/*
 * Carries challenge bytes as an octet string under tag 0x94, built from a whole array or decoded
 * from a slice.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class Challenge extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x94);

	public Challenge(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

	public Challenge(byte[] bytes) {
		super(TAG, bytes);
	}

}

/*
 * Holds octet-string bytes under tag 0x91. The no-argument constructor gives an empty value, and
 * the others take a whole array or a slice.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class IfdRandom extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x91);

	public IfdRandom() {
		super(TAG, new byte[0]);
	}

	public IfdRandom(byte[] data) {
		super(TAG, data);
	}

	public IfdRandom(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

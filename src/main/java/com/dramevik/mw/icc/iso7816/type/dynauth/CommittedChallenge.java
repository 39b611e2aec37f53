/*
 * Wraps an octet string under the fixed context tag 0x83, either from a given value or read from a
 * buffer range starting at vI with length vL.
 */
package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class CommittedChallenge extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x83);

	public CommittedChallenge(byte[] value) {
		super(TAG, value);
	}

	public CommittedChallenge(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}

}

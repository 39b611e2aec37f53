/*
 * Wraps an octet string under the fixed context tag 0x85, either from a given value or read from a
 * buffer range at vI of length vL.
 */
package com.dramevik.mw.icc.iso7816.type.dynauth;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class Exponential extends ImplicitOctetString {
	
	public static final BerTag		TAG	= new BerTag(0x85);

	public Exponential(byte[] value) {
		super(TAG, value);
	}

	public Exponential(byte[] buffer, int vI, int vL) {
		super(TAG, buffer, vI, vL);
	}

}

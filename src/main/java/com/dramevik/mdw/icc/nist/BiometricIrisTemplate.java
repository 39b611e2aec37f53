package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag2;

/**
 * Iris data element, tag 0x5F2E, holding a byte string.
 */
public class BiometricIrisTemplate extends ImplicitOctetString {
	private static Tag2 tag = new Tag2(0x5F2E);

	public BiometricIrisTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

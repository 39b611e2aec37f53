/*
 * Octet string under tag 0x5F2E that can only be decoded from a slice, since it has no whole-array
 * constructor.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class BiometricIrisTemplate extends ImplicitOctetString {
	private static Tag tag = new Tag(0x5F2E);

	public BiometricIrisTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

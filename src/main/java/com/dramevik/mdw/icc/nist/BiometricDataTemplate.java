/*
 * Octet string under tag 0x7F2E, built from a whole array or a slice of vlen bytes at voffset. Its
 * tag field is private.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class BiometricDataTemplate extends ImplicitOctetString {

	private static Tag tag = new Tag(0x7F2E);

	public BiometricDataTemplate(byte[] value) {
		super(tag, value);
	}
	
	public BiometricDataTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

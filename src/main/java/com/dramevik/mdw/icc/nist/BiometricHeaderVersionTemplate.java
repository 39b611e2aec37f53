/*
 * Octet string under tag 0x80; the header template's decoder maps its 0x80 child to this class.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class BiometricHeaderVersionTemplate extends ImplicitOctetString {

	private static Tag tag = new Tag(0x80);

	public BiometricHeaderVersionTemplate(byte[] value) {
		super(tag, value);
	}
	
	public BiometricHeaderVersionTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

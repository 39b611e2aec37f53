/*
 * Single byte under tag 0x81; BiometricHeaderTemplate finds the type child through this public
 * tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class BiometricTypeTemplate extends ImplicitByte {
	public static final Tag tag = new Tag(0x81);

	public BiometricTypeTemplate(int value) {
		super(tag, value);
	}

	public BiometricTypeTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

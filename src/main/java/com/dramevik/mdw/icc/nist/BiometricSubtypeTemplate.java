/*
 * Single byte under tag 0x82; BiometricHeaderTemplate finds the subtype child through this public
 * tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class BiometricSubtypeTemplate extends ImplicitByte {

	public static final Tag tag = new Tag(0x82);

	public BiometricSubtypeTemplate(int value) {
		super(tag, value);
	}

	public BiometricSubtypeTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

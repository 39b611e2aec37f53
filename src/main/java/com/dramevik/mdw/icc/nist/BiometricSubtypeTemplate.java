package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * Biometric subtype, tag 0x82, holding a single byte.
 */
public class BiometricSubtypeTemplate extends ImplicitByte {

	public static final Tag tag7 = new Tag(0x82);

	public BiometricSubtypeTemplate(int value) {
		super(tag7, value);
	}

	public BiometricSubtypeTemplate(byte[] value, int voffset, int vlen) {
		super(tag7, value, voffset, vlen);
	}
}

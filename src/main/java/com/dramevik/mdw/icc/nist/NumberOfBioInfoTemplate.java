/*
 * Single byte under tag 0x02; BiometricInformationGroupTemplate reads it as a mandatory child
 * through this public tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class NumberOfBioInfoTemplate extends ImplicitByte {
	public static final Tag tag = new Tag(0x02);

	public NumberOfBioInfoTemplate(int value) {
		super(tag, value);
	}

	public NumberOfBioInfoTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

/*
 * Octet string under tag 0x91, built empty, from a whole array or from a slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class IfdRandom extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x91);

	/**
	 * Passes a zero-length array, not null, so the element starts with an empty value.
	 */
	public IfdRandom() {
		super(tag, new byte[0]);
	}

	public IfdRandom(byte[] value) {
		super(tag, value);
	}

	public IfdRandom(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

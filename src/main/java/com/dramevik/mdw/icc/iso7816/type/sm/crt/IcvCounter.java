/*
 * Octet string under tag 0x87, built empty, from a whole array or from a slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class IcvCounter extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x87);

	/**
	 * Passes a zero-length array, not null, so the element starts with an empty value.
	 */
	public IcvCounter() {
		super(tag, new byte[0]);
	}
	
	public IcvCounter(byte[] value) {
		super(tag, value);
	}

	public IcvCounter(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

/*
 * Wraps an octet string under the fixed tag 0x94; both constructors pass that tag along with
 * either a whole array or a slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Challenge extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x94);

	public Challenge(byte[] value) {
		super(tag, value);
	}

	public Challenge(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

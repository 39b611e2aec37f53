/*
 * Wraps an octet string under tag 0x82, built from an Aid, a whole array or a slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Aid;

public class DfName extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x82);

	/**
	 * Takes its bytes from the Aid's getBytes() result; the Aid object itself is not kept.
	 */
	public DfName(Aid aid) {
		super(tag, aid.getBytes());
	}

	public DfName(byte[] value) {
		super(tag, value);
	}

	public DfName(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

/*
 * Wraps a variable-length integer under tag 0x84, built from an int, a BoundedValue or a decoded
 * slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.apdu.BoundedValue;

public class IndirectReference extends ImplicitVarInt {
	public static final Tag tag = new Tag(0x84);

	public IndirectReference(int value) {
		super(tag, value);
	}

	/**
	 * Stores only the BoundedValue's getValue() result; the BoundedValue object itself is not
	 * kept.
	 */
	public IndirectReference(BoundedValue length) {
		super(tag, length.getValue());
	}

	public IndirectReference(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

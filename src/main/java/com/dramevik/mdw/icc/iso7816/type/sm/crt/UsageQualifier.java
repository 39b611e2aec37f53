/*
 * Single byte under tag 0x95, with two bit-mask tests on its value.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class UsageQualifier extends ImplicitByte {
	public static final Tag tag = new Tag(0x95);

	public UsageQualifier(int value) {
		super(tag, value);
	}

	public UsageQualifier(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

	/**
	 * True only when every mask bit is set. For example, value 0x30 with mask 0x18 gives 0x10,
	 * which is not 0x18, so the result is false; a mask of 0 always gives true.
	 */
	public boolean checkAll(int mask) {
		return  (this.getValue()&mask)==mask;
	}

	/**
	 * True when at least one mask bit is set, so 0x30 with 0x18 gives true; a mask of 0 always
	 * gives false.
	 */
	public boolean checkAny(int mask) {
		return (mask&this.getValue())!=0;
	}
}

/*
 * Single byte under tag 0x82; BioMatchAlgoParamTemplate's getMinutiaeOrder finds this child
 * through its public tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class MinutiaeOrderTemplate extends ImplicitByte {
	public static final Tag tag = new Tag(0x82);

	public MinutiaeOrderTemplate(int value) {
		super(tag, value);
	}

	public MinutiaeOrderTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

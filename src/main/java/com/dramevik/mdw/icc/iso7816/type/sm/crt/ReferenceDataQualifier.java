/*
 * Variable-length integer under tag 0x83. The tag field is private, so unlike most sibling classes
 * this one offers no public tag to look up.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ReferenceDataQualifier extends ImplicitVarInt {
	private static Tag tag = new Tag(0x83);

	public ReferenceDataQualifier(int value) {

		super(tag, value);
	}

	public ReferenceDataQualifier(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

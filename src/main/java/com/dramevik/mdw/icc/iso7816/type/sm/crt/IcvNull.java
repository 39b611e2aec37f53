/*
 * Tag-only element under tag 0x85. The no-argument constructor hands ImplicitNull just the tag,
 * and the other constructor decodes a slice.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitNull;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class IcvNull extends ImplicitNull {
	public static final Tag tag = new Tag(0x85);

	public IcvNull() {
		super(tag);
	}

	public IcvNull(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

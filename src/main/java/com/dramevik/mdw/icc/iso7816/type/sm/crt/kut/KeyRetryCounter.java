/*
 * Variable-length integer under tag 0x91. Its building constructor takes a short rather than the
 * int its sibling classes accept.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt.kut;

import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class KeyRetryCounter extends ImplicitVarInt {
	public static final Tag tag = new Tag(0x91);

	public KeyRetryCounter(short value) {
		super(tag,value);
	}

	public KeyRetryCounter(byte[] value,int voffset,int vlen) {
		super(tag,value,voffset,vlen);
	}
}

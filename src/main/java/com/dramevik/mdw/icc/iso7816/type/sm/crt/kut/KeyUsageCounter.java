/*
 * Variable-length integer under tag 0x90. It is built from an int or decoded from vlen bytes of
 * value starting at voffset.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt.kut;

import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class KeyUsageCounter extends ImplicitVarInt {
	public static final Tag tag = new Tag(0x90);

	public KeyUsageCounter(int value) {
		super(tag,value);
	}

	public KeyUsageCounter(byte[] value,int voffset,int vlen) {
		super(tag,value,voffset,vlen);
	}

}

/*
 * Wraps a variable-length integer under tag 0x80. It is built either from an int or by decoding
 * vlen bytes of value starting at voffset.
 */
package com.dramevik.mdw.icc.iso7816.type.sm.crt;

import com.dramevik.mdw.icc.asn1.type.ImplicitVarInt;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CryptographicMechanismReference extends ImplicitVarInt {
	public static final Tag tag = new Tag(0x80);

	public CryptographicMechanismReference(int value) {
		super(tag, value);
	}

	public CryptographicMechanismReference(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}
}

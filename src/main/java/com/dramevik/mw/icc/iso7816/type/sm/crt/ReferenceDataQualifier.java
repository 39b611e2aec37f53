/*
 * Holds a reference qualifier as a variable-length integer under tag 0x83, the same tag
 * DirectReference uses, from an int or decoded bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitVarInt;

public class ReferenceDataQualifier extends ImplicitVarInt {
	public static final BerTag TAG = new BerTag(0x83);

	public ReferenceDataQualifier(int id) {
		super(TAG, id);
	}

	public ReferenceDataQualifier(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

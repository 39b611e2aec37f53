/*
 * Holds a reference as a variable-length integer under tag 0x83, taken from an int, from an APDU
 * qualifier's value, or decoded.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitVarInt;

public class DirectReference extends ImplicitVarInt {
	public static final BerTag TAG = new BerTag(0x83);

	public DirectReference(int id) {
		super(TAG, id);
	}

	/**
	 * Fully qualified because this package has its own ReferenceDataQualifier class.
	 */
	public DirectReference(com.dramevik.mw.icc.iso7816.apdu.ReferenceDataQualifier p2) {
		this(p2.getValue());
	}

	public DirectReference(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

/*
 * Holds an algorithm reference as a variable-length integer under tag 0x80, constructed from an
 * int or decoded from value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitVarInt;

public class CryptographicMechanismReference extends ImplicitVarInt {
	public static final BerTag TAG = new BerTag(0x80);

	public CryptographicMechanismReference(int algorithm) {
		super(TAG, algorithm);
	}

	public CryptographicMechanismReference(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

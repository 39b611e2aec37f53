/*
 * A null-typed data object under tag 0x85 that carries no value. It is built directly or decoded
 * from value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitNull;

public class IcvNull extends ImplicitNull {
	public static final BerTag TAG = new BerTag(0x85);

	public IcvNull() {
		super(TAG);
	}

	public IcvNull(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

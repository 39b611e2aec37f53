/*
 * A null-typed data object under tag 0x86 that carries no value. It is built directly or decoded
 * from value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitNull;

public class IcvChain extends ImplicitNull {
	public static final BerTag TAG = new BerTag(0x86);

	public IcvChain() {
		super(TAG);
	}

	public IcvChain(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

/*
 * Carries public-key bytes as an octet string under tag 0x9C, or under 0x9D when cc is true. The
 * byte-array-only constructor defaults to 0x9C, and decoding keeps the caller's tag.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class PublicKey extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x9C);
	public static final BerTag TAG_CC = new BerTag(0x9D);

	public PublicKey(BerTag tag, byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	public PublicKey(byte[] bytes) {
		this(false, bytes);
	}

	public PublicKey(boolean cc, byte[] bytes) {
		super(cc ? TAG_CC : TAG, bytes);
	}

}

/*
 * Holds a single-byte value under tag 0x94, or under 0x95 when cc is true. The int-only
 * constructor defaults to 0x94, and decoding keeps the caller's tag.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class Seid extends ImplicitByte {
	public static final BerTag TAG = new BerTag(0x94);
	public static final BerTag TAG_CC = new BerTag(0x95);

	public Seid(BerTag tag, byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	public Seid(int b) {
		this(false, b);
	}

	public Seid(boolean cc, int b) {
		super(cc ? TAG_CC : TAG, b);
	}

}

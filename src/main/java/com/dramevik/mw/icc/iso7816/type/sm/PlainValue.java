/*
 * Wraps raw octet-string bytes under context tag 0x80, or under 0x81 when the cc flag is true. The
 * byte-array-only constructor uses 0x80, and the decoding constructor keeps whatever tag it is
 * given.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class PlainValue extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x80);
	public static final BerTag TAG_CC = new BerTag(0x81);

	public PlainValue(BerTag tag, byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

	public PlainValue(byte[] bytes) {
		this(false, bytes);
	}

	public PlainValue(boolean cc, byte[] bytes) {
		super(cc ? TAG_CC : TAG, bytes);
	}

}

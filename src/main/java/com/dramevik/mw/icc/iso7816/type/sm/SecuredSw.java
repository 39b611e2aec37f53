/*
 * Holds a status word under tag 0x99, the same tag ProcessingStatus uses. The decoding constructor
 * accepts any tag it is passed.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;

public class SecuredSw extends ImplicitShort {
	public static final BerTag TAG_CC = new BerTag(0x99);

	public SecuredSw(int sw) {
		super(TAG_CC, sw);
	}

	public SecuredSw(BerTag tag, byte[] data, int offset, int length) {
		super(tag, data, offset, length);
	}

}

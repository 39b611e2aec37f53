/*
 * Holds a status word as a short value under tag 0x99, built either from an int or by decoding
 * value bytes.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;

public class ProcessingStatus extends ImplicitShort {
	public static final BerTag TAG = new BerTag(0x99);

	public ProcessingStatus(int sw) {
		super(TAG, sw);
	}

	public ProcessingStatus(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

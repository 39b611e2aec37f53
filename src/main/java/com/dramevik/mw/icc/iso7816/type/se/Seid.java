/*
 * Single-byte data element with implicit tag 80, built from an int or decoded from an offset and
 * length slice.
 */
package com.dramevik.mw.icc.iso7816.type.se;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class Seid extends ImplicitByte {
	
	public static final BerTag TAG 	= new BerTag(0x80);
	
	public Seid(int value) {
		super(TAG, value);
	}

	public Seid(byte[] bs, int i, int length) {
		super(TAG, bs, i, length);
	}
}

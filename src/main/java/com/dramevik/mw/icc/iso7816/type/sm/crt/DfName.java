/*
 * Holds a DF name as an octet string under tag 0x82. The Aid constructor stores the bytes returned
 * by aid.getBytes().
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.iso7816.type.Aid;

public class DfName extends ImplicitOctetString {
	public static final BerTag TAG = new BerTag(0x82);

	public DfName(Aid aid) {
		this(aid.getBytes());
	}
	
	public DfName(byte[] name) {
		super(TAG, name);
	}

	public DfName(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

}

/*
 * Never-satisfied security condition, encoded as tag 0x97 with an empty value.
 */
package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitNull;

/**
 * The SC{@code Never} data object.
 */
public class SecurityConditionNever extends ImplicitNull {
	public static final BerTag TAG = new BerTag(0x97);
	
	public SecurityConditionNever () {
		super(TAG);
	}
	
	/**
	 * Any nonzero length throws, and nothing is read from array.
	 */
	public SecurityConditionNever(byte[] array, int start, int length) {
		super(TAG);
		if (length != 0) {
			throw new RuntimeException("length");
		}
	}

}

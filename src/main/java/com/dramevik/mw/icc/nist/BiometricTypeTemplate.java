/*
 * ImplicitByte fixed to tag 0x81, built from an int value or decoded from a buffer slice.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class BiometricTypeTemplate extends ImplicitByte
{
	public static final BerTag TAG = new BerTag(0x81);
	
	public BiometricTypeTemplate(int value)
	{
		super(TAG, value);
	}
	
	public BiometricTypeTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

/*
 * ImplicitOctetString fixed to tag 0x80, built from a byte array or decoded from a slice of a
 * buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class BiometricHeaderVersionTemplate extends ImplicitOctetString 
{
	public static final BerTag TAG = new BerTag(0x80);
	
	public BiometricHeaderVersionTemplate(byte[] value)
	{
		super(TAG, value);
	}
	
	public BiometricHeaderVersionTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

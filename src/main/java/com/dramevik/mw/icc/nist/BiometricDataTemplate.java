/*
 * ImplicitOctetString fixed to tag 0x7F2E, built from a byte array or decoded from a slice of a
 * buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class BiometricDataTemplate extends ImplicitOctetString
{
	public static final BerTag TAG = new BerTag(0x7F2E); 
	
	public BiometricDataTemplate(byte[] buf)
	{
		super(TAG, buf);
	}
	
	public BiometricDataTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

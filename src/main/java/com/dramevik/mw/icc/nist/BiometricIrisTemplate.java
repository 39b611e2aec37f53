/*
 * ImplicitOctetString fixed to tag 0x5F2E; it can only be decoded from a slice of a byte buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class BiometricIrisTemplate extends ImplicitOctetString 
{
	public static final BerTag TAG = new BerTag(0x5F2E);
	
	public BiometricIrisTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

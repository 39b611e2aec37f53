/*
 * ImplicitOctetString fixed to tag 0x81, built from a byte array or decoded from a slice of a byte
 * buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class MinMaxMinutiaeTemplate extends ImplicitOctetString 
{
	public static final BerTag TAG = new BerTag(0x81);
	
	public MinMaxMinutiaeTemplate(byte[] buffer)
	{
		super(TAG, buffer);
	}
	
	public MinMaxMinutiaeTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

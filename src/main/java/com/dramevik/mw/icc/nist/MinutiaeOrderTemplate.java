/*
 * ImplicitByte fixed to tag 0x82, built from an int value or decoded from a slice of a byte
 * buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class MinutiaeOrderTemplate extends ImplicitByte 
{
	public static final BerTag TAG = new BerTag(0x82);
	
	public MinutiaeOrderTemplate(int value)
	{
		super(TAG, value);
	}
	
	public MinutiaeOrderTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

/*
 * ImplicitVarInt fixed to tag 0x90, built from an int value or decoded from a slice of a byte
 * buffer.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt.kut;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitVarInt;

public class KeyUsageCounter extends ImplicitVarInt 
{
	public final static BerTag TAG = new BerTag(0x90);
	
	public KeyUsageCounter(int value)
	{
		super(TAG, value);
	}
	
	public KeyUsageCounter(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

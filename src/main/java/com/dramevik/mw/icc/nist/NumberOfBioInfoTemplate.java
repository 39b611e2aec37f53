/*
 * ImplicitByte fixed to tag 0x02. It is the mandatory child whose bytes
 * BiometricInformationGroupTemplate returns from getNumBioInfoTemplate.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class NumberOfBioInfoTemplate extends ImplicitByte 
{
	public static final BerTag TAG = new BerTag(0x02);
	
	public NumberOfBioInfoTemplate(int value)
	{
		super(TAG, value);
	}
	
	public NumberOfBioInfoTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

/*
 * ImplicitByte fixed to tag 0x83, the mandatory child whose first byte
 * BiometricInformationTemplate returns.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class ReferenceDataQualifierTemplate extends ImplicitByte 
{
	public static final BerTag TAG = new BerTag(0x83);
	
	public ReferenceDataQualifierTemplate(int value)
	{
		super(TAG,value);
	}
	
	public ReferenceDataQualifierTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

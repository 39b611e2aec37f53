/*
 * ImplicitOctetString fixed to tag 0x88, built from a byte array or decoded from a slice of a byte
 * buffer.
 */
package com.dramevik.mw.icc.nist;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class OwnerTypeRefDataTemplate extends ImplicitOctetString 
{
	public static final BerTag TAG = new BerTag(0x88);
	
	public OwnerTypeRefDataTemplate(byte[] buf)
	{
		super(TAG, buf);
	}
	
	public OwnerTypeRefDataTemplate(byte[] buf, int i, int len)
	{
		super(TAG, buf, i, len);
	}
}

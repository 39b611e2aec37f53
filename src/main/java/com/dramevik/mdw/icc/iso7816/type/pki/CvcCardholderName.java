/*
 * Wraps the cardholder name carried in a CV cardholder certificate. Each constructor passes its
 * arguments unchanged to CardHolderName, so the tag, storage and encoding all come from that
 * parent.
 */
package com.dramevik.mdw.icc.iso7816.type.pki;

import com.dramevik.mdw.icc.iso7816.type.CardHolderName;

/**
 * 7816-4 Table 85 <br>
 * Cardholder Name
 */
public class CvcCardholderName extends CardHolderName
{
	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CvcCardholderName(String name)
	{
		super(name);
	}

	public CvcCardholderName(byte [] data)
	{
		super(data);
	}
	
	public CvcCardholderName(byte [] data, int offset, int length)
	{
		super(data, offset, length);
	}
}

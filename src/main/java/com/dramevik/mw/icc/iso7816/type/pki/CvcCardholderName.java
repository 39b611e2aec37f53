/*
 * Cardholder name element for the 7F21 certificate template; each constructor passes its arguments
 * straight to CardHolderName.
 */
package com.dramevik.mw.icc.iso7816.type.pki;

import com.dramevik.mw.icc.iso7816.type.CardHolderName;

public class CvcCardholderName extends CardHolderName {

	
	public CvcCardholderName(byte[] value) {
		super(value);
	}
	
	public CvcCardholderName(String value) {
		super(value);
	}
	
	public CvcCardholderName(byte[] bs, int i, int length) {
		super(bs, i, length);
	}
}

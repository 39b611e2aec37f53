/*
 * Octet-string element for a certificate under tag 92, or under 93 when ciphered. A constructor
 * either takes an explicit tag, picks the tag from a ciphered flag, or defaults to 92.
 */
package com.dramevik.mw.icc.iso7816.type.sm;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class Certificate extends ImplicitOctetString {

	public static final BerTag TAG 		= new BerTag(0x92);
	public static final BerTag TAG_CC	= new BerTag(0x93);
	
	public Certificate(BerTag tag, byte[] byteArray, int offset, int length) {
		super(tag, byteArray, offset, length);
	}
	
	/**
	 * For example, ciphered=true selects TAG_CC (93) and false selects TAG (92).
	 */
	public Certificate(boolean ciphered, byte[] eDSC) {
		super((ciphered ? TAG_CC : TAG), eDSC);
	}

	public Certificate(byte[] eDSC) {
		super(TAG, eDSC);
	}

}

/*
 * Wraps the public exponent as an implicit octet string under tag 0x82, taken from a whole array
 * or from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class PublicExponent extends ImplicitOctetString {
	private static Tag TAG=new Tag(0x82);

	public PublicExponent(byte[] value) {
		super(TAG,value);
	}

	public PublicExponent(byte[] value,int offset,int length) {
		super(TAG,value,offset,length);
	}
}

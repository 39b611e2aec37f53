/*
 * Wraps the public modulus as an implicit octet string under tag 0x81, taken from a whole array or
 * from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class PublicModulus extends ImplicitOctetString {
	private static Tag TAG=new Tag(0x81);

	public PublicModulus(byte[] value) {
		super(TAG,value);
	}

	public PublicModulus(byte[] value,int offset,int length) {
		super(TAG,value,offset,length);
	}
}

/*
 * Stores a text value as an implicit octet string under tag 5F50, encoding strings as UTF-8 or
 * taking raw bytes from a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class UniformRessourceLocator extends ImplicitOctetString {
	public static final Tag TAG=new Tag(0x5f50);

	public UniformRessourceLocator(String value) {
		super(TAG,encodeUtf8(value));
	}

	public UniformRessourceLocator(byte[] data,int offset,int length) {
		super(TAG,data,offset,length);
	}

	/**
	 * getBytes(String) declares a checked UnsupportedEncodingException, so any failure is rethrown
	 * unchecked.
	 */
	private static byte[] encodeUtf8(String value) {
		try {
			return value.getBytes("UTF8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Stores a URI or URL as an octet string under tag 0x5F50, either encoding text as UTF-8 or taking
 * raw bytes from a buffer.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * Universal resource identifier or Universal resource locator.
 * 
 */
public class UniformRessourceLocator extends ImplicitOctetString {

	public static final BerTag TAG = new BerTag(0x5f50);

	public static byte[] utf8Encoded(String content) {

		// Java accepts "UTF8" as an alias for UTF-8; the checked encoding exception is rethrown
		// unchecked.
		try {
			return content.getBytes("UTF8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public UniformRessourceLocator(byte[] buffer, int offset, int length) {

		super(TAG, buffer, offset, length);
	}

	public UniformRessourceLocator(String content) {

		super(TAG, utf8Encoded(content));
	}
}

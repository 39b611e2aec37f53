package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

/**
 * Service description, stored as the bytes of a string.
 * 
 */
public class ServiceDescription extends ImplicitOctetString {

	public static final BerTag TAG = new BerTag(0x7f66);

	public ServiceDescription(String content) {

		// getBytes() uses the platform default charset, so the encoded bytes depend on the JVM.
		super(TAG, content.getBytes());
	}
}

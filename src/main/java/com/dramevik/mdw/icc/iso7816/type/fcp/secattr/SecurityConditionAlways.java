/*
 * Element with no content under tag 0x90. The decoding constructor ignores the bytes and throws
 * when the encoded length is anything but zero.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.ImplicitNull;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class SecurityConditionAlways extends ImplicitNull {
	public static final Tag securityConditionAlwaysTag = new Tag(0x90);

	public SecurityConditionAlways() {
		super(securityConditionAlwaysTag);
	}

	public SecurityConditionAlways(byte[] bytes, int offset, int length) {
		super(securityConditionAlwaysTag);
		if (length != 0)
			throw new RuntimeException("length");
	}
}

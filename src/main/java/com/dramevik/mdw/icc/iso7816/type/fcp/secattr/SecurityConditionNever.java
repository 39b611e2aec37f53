/*
 * Element with no content under tag 0x97. The decoding constructor ignores the bytes and throws
 * when the encoded length is anything but zero.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.ImplicitNull;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class SecurityConditionNever extends ImplicitNull {
	public static final Tag securityConditionNeverTag = new Tag(0x97);

	public SecurityConditionNever() {
		super(securityConditionNeverTag);
	}

	public SecurityConditionNever(byte[] bytes, int offset, int length) {
		super(securityConditionNeverTag);
		if (length != 0)
			throw new RuntimeException("length");
	}
}

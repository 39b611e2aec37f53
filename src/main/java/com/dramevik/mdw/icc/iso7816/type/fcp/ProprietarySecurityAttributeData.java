/*
 * Octet-string element under tag 0x86 whose content is raw bytes, given whole or as an offset and
 * length slice; encoding and decoding are left to ImplicitOctetString.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ProprietarySecurityAttributeData extends ImplicitOctetString {
	public static final Tag proprietarySecurityAttributeDataTag = new Tag(0x86);

	public ProprietarySecurityAttributeData(byte[] bytes) {
		super(proprietarySecurityAttributeDataTag, bytes);
	}
	
	public ProprietarySecurityAttributeData(byte[] bytes, int offset, int length) {
		super(proprietarySecurityAttributeDataTag, bytes, offset, length);
	}
}

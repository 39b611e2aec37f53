/*
 * Octet string under tag 0x88, built from a whole array or a slice; the header template decodes
 * its 0x88 child into this class.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class OwnerTypeRefDataTemplate extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x88);

	public OwnerTypeRefDataTemplate(byte[] value) {
		super(tag, value);
	}

	public OwnerTypeRefDataTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

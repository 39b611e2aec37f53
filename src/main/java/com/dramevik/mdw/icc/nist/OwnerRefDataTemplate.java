/*
 * Octet string under tag 0x87; both getOwnerRefData overloads in BiometricHeaderTemplate find the
 * child through this public tag.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class OwnerRefDataTemplate extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x87);

	public OwnerRefDataTemplate(byte[] value) {
		super(tag, value);
	}
	
	public OwnerRefDataTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

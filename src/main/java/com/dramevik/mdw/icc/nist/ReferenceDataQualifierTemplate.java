/*
 * Single byte under tag 0x83; BiometricInformationTemplate reads only the first value byte of this
 * child, as a mandatory element.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ReferenceDataQualifierTemplate extends ImplicitByte {
	public static final Tag tag = new Tag(0x83);
	public ReferenceDataQualifierTemplate(int value) {
		super(tag,value);
	}
	public ReferenceDataQualifierTemplate(byte[] value,int voffset,int vlen) {
		super(tag,value,voffset,vlen);
	}

}

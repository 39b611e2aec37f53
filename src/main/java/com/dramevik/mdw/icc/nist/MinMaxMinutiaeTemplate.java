/*
 * Octet string under tag 0x81; BioMatchAlgoParamTemplate uses this public tag to read the child
 * into a caller's buffer.
 */
package com.dramevik.mdw.icc.nist;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class MinMaxMinutiaeTemplate extends ImplicitOctetString {
	public static final Tag tag = new Tag(0x81);
	
	public MinMaxMinutiaeTemplate(byte[] value) {
		super(tag, value);
	}
	
	public MinMaxMinutiaeTemplate(byte[] value, int voffset, int vlen) {
		super(tag, value, voffset, vlen);
	}

}

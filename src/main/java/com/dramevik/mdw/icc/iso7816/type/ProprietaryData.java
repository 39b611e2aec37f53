/*
 * Wraps proprietary bytes as an implicit octet string under tag 0x85, taken from a whole array or
 * from a slice of a buffer.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ProprietaryData extends ImplicitOctetString {
	private static Tag TAG=new Tag(0x85);

	public ProprietaryData(byte[] value) {
		super(TAG,value);
	}

	public ProprietaryData(byte[] value,int offset,int length) {
		super(TAG,value,offset,length);
	}
}

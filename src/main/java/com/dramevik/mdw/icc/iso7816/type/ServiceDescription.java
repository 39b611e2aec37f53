/*
 * Wraps a description string as an implicit octet string under tag 7F66, encoding it with the
 * platform default charset through String.getBytes().
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ServiceDescription extends ImplicitOctetString {
	private static Tag TAG=new Tag(0x7f66);

	public ServiceDescription(String desc) {
		super(TAG, desc.getBytes());
	}
}

/*
 * Stores a cryptogram as an opaque octet string under tag 82, or 83 in the alternate form. The
 * bytes are not interpreted here.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CryptogramOfSmField extends ImplicitOctetString
{
	public static final Tag tag = new Tag(0x82);
	public static final Tag alternateTag = new Tag(0x83);

	public CryptogramOfSmField(Tag tag, byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);
	}

	public CryptogramOfSmField(boolean isPC_1, byte [] data)
	{
		// When isPC_1 is true, tag 83 is used, and otherwise tag 82.
		super((isPC_1)? alternateTag:tag, data);
	}

	public CryptogramOfSmField(byte [] data)
	{
		super(tag, data);
	}
}

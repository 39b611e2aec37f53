/*
 * Stores a cryptogram as an opaque octet string under tag 84, or 85 in the alternate form. The
 * bytes are not interpreted here.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class CryptogramOfBerTlv extends ImplicitOctetString
{
	public static final Tag tag = new Tag(0x84);
	public static final Tag alternateTag = new Tag(0x85);

	public CryptogramOfBerTlv(Tag tag, byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);
	}

	public CryptogramOfBerTlv(boolean isPC_1, byte [] data)
	{
		// When isPC_1 is true, tag 85 is used, and otherwise tag 84.
		super((isPC_1)? alternateTag:tag, data);
	}

	public CryptogramOfBerTlv(byte [] data, int offset, int length)
	{
		// Always uses the primary tag 84, whatever tag the bytes came with.
		super(tag, data, offset, length);
	}
	public CryptogramOfBerTlv(byte [] data)
	{
		super(tag, data);
	}
}

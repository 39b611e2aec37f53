/*
 * Stores certificate bytes as an implicit octet string whose tag is either 92 or the alternate 93.
 * The choice of tag is the only thing that differs between the constructors.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class Certificate extends ImplicitOctetString
{
	/*********************************************************************************************
	 * Constants
	 ********************************************************************************************/

	public static final Tag tag = new Tag(0x92);
	public static final Tag alternateTag = new Tag(0x93);

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/

	public Certificate(Tag tag, byte [] data, int offset, int length)
	{
		// The caller supplies the tag, so a decoded element keeps whichever of 92 or 93 it arrived
		// under.
		super(tag, data, offset, length);
	}

	public Certificate(boolean isPC_1, byte [] data)
	{
		// When isPC_1 is true, alternateTag 93 is used, and otherwise tag 92. For example, new
		// Certificate(true, bytes) encodes under 93.
		super((isPC_1)? alternateTag:tag, data);
	}

	public Certificate(byte [] data)
	{
		super(tag, data);
	}
}

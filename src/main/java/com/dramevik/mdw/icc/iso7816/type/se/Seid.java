package com.dramevik.mdw.icc.iso7816.type.se;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * 7816-5
 * 8.1.3 Security Environment in DF
 * Table 20 – Security Related Information in FCI/FCP
 * <p>
 * SEID (Data Element) - '80' <br>
 * Security Environment ID
 * Coding as in 8.1.2
 * Table 21
 */
public class Seid extends ImplicitByte
{
	/**
	 * Tag '80' is encoded as a single byte value.
	 */
	public static final Tag tag = new Tag(0x80);

	public Seid(int sid)
	{
		// Stores sid as a one-byte value under tag '80'.
		super(tag, sid);
	}

	public Seid(byte [] data, int offset, int length)
	{
		// Reads the byte value found at offset.
		super(tag, data, offset, length);
	}
}

/*
 * Carries a cryptographic checksum as an octet string under tag 8E. Only the decoding constructor
 * enforces a minimum length.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * 7816-5
 * Section 9.3
 * <br>
 * Cryptographic Checksum DO - '8E'
 */
public class CryptographicChecksum extends ImplicitOctetString
{
	/*********************************************************************************************
	 * Constants
	 ********************************************************************************************/
	public static final Tag tag = new Tag(0x8E);

	/*********************************************************************************************
	 * Constructors
	 ********************************************************************************************/
	public CryptographicChecksum(byte [] checksum)
	{
		// No length check is done here, so an array of any size is accepted.
		super(tag, checksum);
	}

	/**
	 * At least 4 bytes are necessary.
	 *
	 * @param data Buffer
	 */
	public CryptographicChecksum(byte [] data, int offset, int length)
	{
		super(tag, data, offset, length);

		// The check runs after super has already read the bytes, so lengths 0 to 3 throw
		// RuntimeException "length" and 4 or more pass. For example, a length of 3 throws and a
		// length of 4 passes.
		if (length < 4)
		{
			throw new RuntimeException("length");
		}
	}
}

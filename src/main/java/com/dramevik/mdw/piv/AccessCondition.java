package com.dramevik.mdw.piv;

import com.dramevik.mdw.codec.HexUtils;

/**
 * Each constant carries a one-byte identifier; only the low nibble of it is used when looking a
 * condition up, so the ids must stay distinct in that nibble.
 */
public enum AccessCondition
{
	/**
	 * PIN Access Rule conditional access rule : use of key denied.
	 */
	NEVER						((byte) -1),
	/**
	 * PIN Access Rule conditional access rule : use of key without any particular authentication.
	 */
	ALWAYS 						((byte) 0),
	/**
	 * PIN Access Rule conditional access rule : user authentication with PIV PIN required before use of key.
	 */
	PIN 						((byte) 1),
	/**
	 * PIN Access Rule conditional access rule : user authentication with PIV PIN or BIO required before use of key.
	 */
	PIN_OR_BIO 					((byte) 2),
	/**
	 * PIN Access Rule conditional access rule : user authentication with PIV PIN and BIO before use of key.
	 */
	PIN_AND_BIO 				((byte) 3),
	/**
	 * PIN Access Rule conditional access rule : user authentication with PIV PIN required before use of key each time.
	 */
	PIN_ALWAYS 					((byte) 4),
	/**
	 * PIN Access Rule conditional access rule : user authentication with PIV PIN or BIO required before use of key each time.
	 */
	PIN_OR_BIO_ALWAYS 			((byte) 5),
	/**
	 * Administrator authentication required.
	 */
	ADMIN 						((byte) 6),

	/**
	 * Mutual authentication required.
	 */
	MUTH_AUTH 					((byte) 7),

	/**
	 * User authentication with PIV PIN or BIO, or administrator authentication, required.
	 */
	PIN_OR_BIO_OR_ADMIN 		((byte) 8),

	/**
	 * User authentication with PIV PIN, or administrator authentication, required.
	 */
	PIN_OR_ADMIN 				((byte) 9);

	/**
	 * Access condition identifier.
	 */
	public final byte id;

	private AccessCondition(byte identifier)
	{
		this.id = identifier;
	}

	/**
	 * Retrieves an access condition by its identifier. Only the low nibble of the identifier is compared.
	 * @param identifier Access condition identifier.
	 * @return AccessCondition corresponding to the identifier.
	 */
	public static AccessCondition fromId(byte identifier)
	{
		for (AccessCondition ac : AccessCondition.values())
		{
			// NEVER is stored as -1 (0xFF), so its low nibble is 0x0F; any input byte ending in F
			// maps to NEVER, and 0x10 maps to ALWAYS, because the high nibble is ignored.
			if ((ac.id & 0x0F) == (identifier & 0x0F))
			{
				return ac;
			}
		}
		// Reached only when the low nibble is 0x0A through 0x0E, which no constant uses.
		throw new IllegalArgumentException("Not a valid identifier for PIV access condition: 0x" + HexUtils.byteToHex(identifier));
	}
}

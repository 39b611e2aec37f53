/*
 * Maps each PIV algorithm identifier byte to a display name and a generic KeyAlgorithm, and finds
 * constants in either direction. Every lookup is a linear scan over values() in declaration order.
 * fromId, fromAlgorithm, fromEccAlgorithm and fromRsaOrEccAlgorithm throw IllegalArgumentException
 * when nothing matches, while isSupported answers with a boolean. The id is the byte written into
 * command data, for example by ApduTlvEncoder.encodeKeyId.
 */
package com.dramevik.mdw.piv;

import com.dramevik.mdw.codec.HexUtils;

/**
 * Supported PIV algorithms.
 */
public enum PivAlgorithm
{
	// @formatter:off
	TDES3ECB 	("3 Key Triple DES - ECB", 	(byte) 0x00, 	com.dramevik.mdw.security.KeyAlgorithm.TDES3ECB),
	/**
	 * Identifier 0x05 is not used, and ids jump from 0x0E to 0x11 and from 0x11 to 0x14; fromId
	 * rejects those gaps.
	 */
	TDES2ECB 	("2 Key Triple DES - ECB", 	(byte) 0x01, 	com.dramevik.mdw.security.KeyAlgorithm.TDES2ECB),
	TDES2CBC 	("2 Key Triple DES - CBC", 	(byte) 0x02, 	com.dramevik.mdw.security.KeyAlgorithm.TDESCBC128),
	/**
	 * Shares its display name with TDES3ECB but maps to a distinct generic algorithm, so
	 * fromAlgorithm can tell the two apart.
	 */
	TDES3ECBALT ("3 Key Triple DES - ECB", 	(byte) 0x03, 	com.dramevik.mdw.security.KeyAlgorithm.TDES3ECBALT),
	TDES3CBC 	("3 Key Triple DES - CBC", 	(byte) 0x04, 	com.dramevik.mdw.security.KeyAlgorithm.TDESCBC192),
	RSA1024 	("RSA 1024 bit modulus", 	(byte) 0x06, 	com.dramevik.mdw.security.KeyAlgorithm.R1024),
	RSA2048 	("RSA 2048 bit modulus", 	(byte) 0x07, 	com.dramevik.mdw.security.KeyAlgorithm.R2048),
	AES128ECB 	("AES-128 - ECB", 			(byte) 0x08, 	com.dramevik.mdw.security.KeyAlgorithm.AESECB128),
	AES128CBC 	("AES-128 - CBC", 			(byte) 0x09, 	com.dramevik.mdw.security.KeyAlgorithm.AESCBC128),
	AES192ECB 	("AES-192 - ECB", 			(byte) 0x0A, 	com.dramevik.mdw.security.KeyAlgorithm.AESECB192),
	AES192CBC 	("AES-192 - CBC", 			(byte) 0x0B, 	com.dramevik.mdw.security.KeyAlgorithm.AESCBC192),
	AES256ECB 	("AES-256 - ECB", 			(byte) 0x0C,	com.dramevik.mdw.security.KeyAlgorithm.AESECB256),
	AES256CBC 	("AES-256 - CBC", 			(byte) 0x0D,	com.dramevik.mdw.security.KeyAlgorithm.AESCBC256),
	ECCP224   	("ECC: Curve P-224", 		(byte) 0x0E,	com.dramevik.mdw.security.KeyAlgorithm.P224),
	ECCP256   	("ECC: Curve P-256", 		(byte) 0x11,	com.dramevik.mdw.security.KeyAlgorithm.P256),
	ECCP384   	("ECC: Curve P-384", 		(byte) 0x14,	com.dramevik.mdw.security.KeyAlgorithm.P384),
	ECCP521   	("ECC: Curve P-521", 		(byte) 0x15,	com.dramevik.mdw.security.KeyAlgorithm.P521);
	// @formatter:on

	/**
	 * PIV algorithm identifier.
	 */
	public final byte id;
	/**
	 * Standard algorithm corresponding to the identifier.
	 */
	public final com.dramevik.mdw.security.KeyAlgorithm algorithm;
	/**
	 * Algorithm common name.
	 */
	public final String name;

	private PivAlgorithm(String name, byte identifier, com.dramevik.mdw.security.KeyAlgorithm algorithm)
	{
		// The id is what fromId compares and encodeKeyId writes; algorithm is what every other
		// lookup compares.
		this.id = identifier;
		this.algorithm = algorithm;
		this.name = name;
	}

	/**
	 * Retrieves an algorithm from its PIV algorithm identifier.
	 * @param identifier PIV algorithm identifier.
	 * @return PivAlgorithm object.
	 */
	public static PivAlgorithm fromId(byte identifier)
	{
		// values() returns a fresh array on each call, so every lookup allocates one and scans all
		// 17 constants in the worst case.
		for (PivAlgorithm algorithm : PivAlgorithm.values())
		{
			// Compares the whole byte, unlike AccessCondition.fromId which compares only the low
			// nibble.
			if (algorithm.id == identifier)
			{
				return algorithm;
			}
		}
		// The message ends with the rejected byte in hex, for example for the unused id 0x05.
		throw new IllegalArgumentException("Not a valid algorithm identifier : 0x" + HexUtils.byteToHex(identifier));
	}

	/**
	 * Retrieves a PIV algorithm from a standard algorithm.
	 * @param algorithm Generic algorithm.
	 * @return PivAlgorithm object.
	 */
	public static PivAlgorithm fromAlgorithm(com.dramevik.mdw.security.KeyAlgorithm algorithm)
	{
		for (PivAlgorithm a : PivAlgorithm.values())
		{
			// Returns the first match in declaration order, so if two constants ever mapped to the
			// same generic algorithm, the earlier one would win.
			if (a.algorithm.equals(algorithm))
			{
				return a;
			}
		}
		// Throws NullPointerException instead if algorithm is null, since name() is called on it.
		throw new IllegalArgumentException("Not a valid algorithm : " + algorithm.name());
	}

	/**
	 * Retrieves an ECC algorithm.
	 * @param algorithm ECC algorithm.
	 * @return PivAlgorithm object.
	 */
	public static PivAlgorithm fromEccAlgorithm(com.dramevik.mdw.security.KeyAlgorithm algorithm)
	{
		// For example, P256 returns ECCP256, while R2048 matches RSA2048 in the table but fails
		// the ECC test and ends in the exception.
		for (PivAlgorithm a : PivAlgorithm.values())
		{
			// The family test looks only at the argument, so a non-ECC input fails on every
			// iteration and ends in the exception below.
			if (a.algorithm.equals(algorithm) && algorithm.type.equals(com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily.ECC))
			{
				return a;
			}
		}
		// A null argument makes every equals false, so algorithm.name() in this message throws
		// NullPointerException, as in fromAlgorithm.
		throw new IllegalArgumentException("Not a valid algorithm : " + algorithm.name());
	}

	/**
	 * Retrieves an RSA or ECC algorithm.
	 * @param algorithm RSA or ECC algorithm.
	 * @return PivAlgorithm object.
	 */
	public static PivAlgorithm fromRsaOrEccAlgorithm(com.dramevik.mdw.security.KeyAlgorithm algorithm)
	{
		for (PivAlgorithm a : PivAlgorithm.values())
		{
			// Same lookup as fromAlgorithm, but limited to the RSA and ECC families; symmetric
			// algorithms are rejected even though they appear in this table.
			if (a.algorithm.equals(algorithm)
					&& (algorithm.type.equals(com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily.RSA)
							|| algorithm.type.equals(com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily.ECC)))
			{
				return a;
			}
		}
		// R1024 returns RSA1024 and P384 returns ECCP384, while AESCBC128 throws here even though
		// isSupported accepts it.
		throw new IllegalArgumentException("Not a valid RSA or ECC algorithm : " + algorithm.name());
	}

	/**
	 * Predicate to detect if an algorithm is supported.
	 * @param algorithm Algorithm object.
	 * @return {@code true} if the algorithm is supported.
	 */
	public static boolean isSupported(com.dramevik.mdw.security.KeyAlgorithm algorithm)
	{
		// Unlike the lookup methods, this returns false instead of throwing when no constant
		// matches.
		for (PivAlgorithm a : PivAlgorithm.values())
		{
			// Uses the same equality test as fromAlgorithm, so for a non-null x, isSupported(x) is
			// true exactly when fromAlgorithm(x) returns without throwing.
			if (a.algorithm.equals(algorithm))
			{
				return true;
			}
		}
		return false;
	}
}

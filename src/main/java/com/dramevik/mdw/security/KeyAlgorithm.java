/*
 * Catalogue of the symmetric and asymmetric key algorithms the card keys can use, each tied to an
 * OID, a name, private and public bit lengths, a family and a brainpool flag. The static lookups
 * scan values() in declaration order and return the first match, so where two constants fit the
 * same query, the one declared earlier wins. fromOid resolves only elliptic-curve entries. The
 * bit-length lookups skip brainpool curves and serve callers that know only a family and a size.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.icc.asn1.type.Oid;

import java.util.Collections;

public enum KeyAlgorithm {
	/**
	 * Symmetric entries carry the same value for privBitLength and pubBitLength.
	 */
	AESCBC128(new Oid("2.16.840.1.101.3.4.1.2"), "aes128-CBC-PAD",  128, 128, AlgorithmFamily.AES, false),
	AESCBC192(new Oid("2.16.840.1.101.3.4.1.22"), "aes192-CBC-PAD", 192, 192, AlgorithmFamily.AES, false),
	AESCBC256(new Oid("2.16.840.1.101.3.4.1.42"), "aes256-CBC-PAD", 256, 256, AlgorithmFamily.AES, false),
	AESECB128(new Oid("2.16.840.1.101.3.4.1.1"), "aes128-ECB", 128, 128, AlgorithmFamily.AES, false),
	AESECB192(new Oid("2.16.840.1.101.3.4.1.21"), "aes192-ECB", 192, 192, AlgorithmFamily.AES, false),
	AESECB256(new Oid("2.16.840.1.101.3.4.1.41"), "aes256-ECB", 256, 256, AlgorithmFamily.AES, false),
	/**
	 * Brainpool curves set isBrainpool, so fromPrivateBits, fromPublicBits and hasPrivateBits
	 * never return them; fromOid is the only lookup that can reach them.
	 */
	B160(new Oid("1.3.36.3.3.2.8.1.1.1"),   "brainpoolP160r1", 160, 328, AlgorithmFamily.ECC, true),
	B192(new Oid("1.3.36.3.3.2.8.1.1.3"),   "brainpoolP192r1", 192, 392, AlgorithmFamily.ECC, true),
	B224(new Oid("1.3.36.3.3.2.8.1.1.5"),   "brainpoolP224r1", 224, 456, AlgorithmFamily.ECC, true),
	B256(new Oid("1.3.36.3.3.2.8.1.1.7"),   "brainpoolP256r1", 256, 520, AlgorithmFamily.ECC, true),
	B320(new Oid("1.3.36.3.3.2.8.1.1.9"),   "brainpoolP320r1", 320, 648, AlgorithmFamily.ECC, true),
	B384(new Oid("1.3.36.3.3.2.8.1.1.11"),  "brainpoolP384r1",  384, 776, AlgorithmFamily.ECC, true),
	B512(new Oid("1.3.36.3.3.2.8.1.1.13"),  "brainpoolP512r1", 512, 1032, AlgorithmFamily.ECC, true),
	/**
	 * The DH sizes share one OID, as do the RSA sizes, and fromOid ignores both families, so these
	 * entries are told apart only by bit length.
	 */
	D1024(new Oid("1.2.840.10046.2.1"), "dhpublicnumber", 1024, 1024, AlgorithmFamily.DH, false),
	D2048(new Oid("1.2.840.10046.2.1"), "dhpublicnumber", 2048, 2048, AlgorithmFamily.DH, false),
	R1024(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 1024, 1024, AlgorithmFamily.RSA, false),
	R1536(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 1536, 1536, AlgorithmFamily.RSA, false),
	R2048(new Oid("1.2.840.113549.1.1.1"), "rsaEncryption", 2048, 2048, AlgorithmFamily.RSA, false),
	// This one is "secp192r1"
	P192(new Oid("1.2.840.10045.3.1.1"), "secp192r1", 192, 392, AlgorithmFamily.ECC, false),
	P224(new Oid("1.3.132.0.33"), "secp224r1", 224, 456, AlgorithmFamily.ECC, false),
	P256(new Oid("1.2.840.10045.3.1.7"), "secp256r1", 256, 520, AlgorithmFamily.ECC, false),
	P384(new Oid("1.3.132.0.34"), "secp384r1", 384, 776, AlgorithmFamily.ECC, false),
	P521(new Oid("1.3.132.0.35"), "secp521r1", 521, 1064, AlgorithmFamily.ECC, false),
	TDESCBC128(new Oid("1.2.840.113549.3.7"), "des-ede3-cbc",  128, 128, AlgorithmFamily.DES, false),
	TDESCBC192(new Oid("1.2.840.113549.3.7"), "des-ede3-cbc",  192, 192, AlgorithmFamily.DES, false),
	/**
	 * These DES variants have an empty OID and no other field separating them from TDESCBC128 or
	 * TDESCBC192, so the bit lookups always resolve 128 or 192 DES bits to the CBC entries
	 * declared above.
	 */
	TDES2ECB(new Oid(Collections.emptyList()), "des-ede2-ecb", 128, 128, AlgorithmFamily.DES, false),
	TDES3ECB(new Oid(Collections.emptyList()), "des-ede3-ecb", 192, 192, AlgorithmFamily.DES, false),
	TDES3ECBALT(new Oid(Collections.emptyList()), "des-ede3-ecb-alt", 192, 192, AlgorithmFamily.DES,
			false);

	/**
	 * name is the string the key adapters return from getAlgorithm, so ECC reports "EC".
	 * isSymmetric is true only for AES and DES.
	 */
	public enum AlgorithmFamily {
		AES("AES", true),
		DES("DES", true),
		DH("DH", false),
		DSA("DSA", false),
		ECC("EC", false),
		RSA("RSA", false);
		public final boolean isSymmetric;
		public final String name;

		AlgorithmFamily(String name, boolean isSymmetricCrypto) {
			this.isSymmetric = isSymmetricCrypto;
			this.name = name;
		}
	}

	public final int privBitLength;
	public final int pubBitLength;
	public final boolean isBrainpool;
	public final AlgorithmFamily type;
	public final String name;
	public final Oid oid;

	KeyAlgorithm(Oid oid, String name, int privBitLength, int pubBitLength, AlgorithmFamily type,
			boolean isBrainpool) {
		this.privBitLength = privBitLength;
		this.pubBitLength = pubBitLength;
		this.isBrainpool = isBrainpool;
		this.type = type;
		this.name = name;
		this.oid = oid;
	}

	/**
	 * Calls equals on oid, so oid must not be null. An OID that belongs to a non-ECC entry, such
	 * as one of the RSA entries, still throws.
	 */
	public static KeyAlgorithm fromOid(Oid oid) {
		for (KeyAlgorithm kAlg : values()) {
			if (oid.equals(kAlg.oid) && kAlg.type.equals(AlgorithmFamily.ECC))
				return kAlg;
		}
		throw new IllegalArgumentException("Not a valid elliptic object identifier: " + oid.toString());
	}

	/**
	 * Example: (AES, 128) matches AESCBC128 before AESECB128, and (ECC, 256) skips B256 and
	 * returns P256.
	 */
	public static KeyAlgorithm fromPrivateBits(AlgorithmFamily privateType, boolean privateBP,
			int privateBits) {
		for (KeyAlgorithm kAlg : values()) {
			if (privateType.equals(kAlg.type) && !kAlg.isBrainpool && privateBits == kAlg.privBitLength)
				return kAlg;
		}
		throw new IllegalArgumentException("Not a valid private key attributes: " + privateType.name()
				+ " " + privateBits + " bits");
	}

	/**
	 * Throws IllegalArgumentException when no algorithm matches.
	 * hasPrivateBits(..) checks private bit lengths without throwing.
	 */
	public static KeyAlgorithm fromPublicBits(AlgorithmFamily publicType, boolean publicBP,
			int publicBits) {
		// Compared against pubBitLength, which RSA callers compute as modulus byte length times 8,
		// so a 256-byte modulus gives 2048 and returns R2048.
		for (KeyAlgorithm kAlg : values()) {
			if (publicType.equals(kAlg.type) && !kAlg.isBrainpool && publicBits == kAlg.pubBitLength)
				return kAlg;
		}
		throw new IllegalArgumentException("Not a valid public key attributes: " + publicType.name() + " "
				+ publicBits + " bytes");
	}

	/**
	 * Applies the same test as fromPrivateBits, so it returns true exactly when that method would
	 * return an algorithm rather than throw.
	 */
	public static boolean hasPrivateBits(AlgorithmFamily privateType, boolean privateBP,
			int privateBits) {
		for (KeyAlgorithm kAlg : values()) {
			if (privateType.equals(kAlg.type) && !kAlg.isBrainpool && privateBits == kAlg.privBitLength)
				return true;
		}
		return false;
	}
}

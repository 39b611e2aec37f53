/*
 * Maps this package's key type and hash enums by name onto the connector's and delegates hashing
 * to DigestHelper. A name missing from the connector's enums makes valueOf throw
 * IllegalArgumentException.
 */
package com.dramevik.mdw.codec;

import app.crypto.keys.KeyAlgorithm;
import app.crypto.util.DigestHelper;

import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;

import java.security.NoSuchAlgorithmException;

/** Host-side hashing of the data that a card signs, as the connector's DigestHelper does it. */
public final class DigestUtils {

	private DigestUtils() {
	}

	/** The digest of data; NONE gives the data as it is. */
	public static byte[] digest(byte[] data, HashAlgorithm hash) throws NoSuchAlgorithmException {
		// RSA with pss set to true selects the bare-digest path, so this gives the plain hash of
		// data without a DigestInfo.
		return digestWithKeyType(data, KeyType.RSA, hash, true);
	}

	/**
	 * The digest as the card's key signs it: an RSA key without PSS signs the PKCS#1 v1.5 DigestInfo
	 * (hash OID, NULL parameters, digest); ECDSA and PSS sign the bare digest.
	 */
	public static byte[] digestWithKeyType(byte[] data, KeyType keyType, HashAlgorithm hash, boolean pss)
			throws NoSuchAlgorithmException {
		return DigestHelper.computeDigest(data, KeyAlgorithm.valueOf(keyType.name()),
				app.crypto.keys.HashAlgorithm.valueOf(hash.name()), pss);
	}
}

package com.dramevik.mdw.codec;

import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Host-side hashing of the data that a card signs. */
public final class DigestUtils {

	private DigestUtils() {
	}

	/** The digest of data; NONE gives the data as it is. */
	public static byte[] digest(byte[] data, HashAlgorithm hash) throws NoSuchAlgorithmException {
		if (hash == HashAlgorithm.NONE) {
			return data;
		}
		return MessageDigest.getInstance(hash.algorithmName).digest(data);
	}

	/**
	 * The digest as the card's key signs it: an RSA key without PSS signs the PKCS#1 v1.5 DigestInfo
	 * (hash OID, NULL parameters, digest); ECDSA and PSS sign the bare digest.
	 */
	public static byte[] digestWithKeyType(byte[] data, KeyType keyType, HashAlgorithm hash, boolean pss)
			throws NoSuchAlgorithmException {
		byte[] digest = digest(data, hash);
		if (keyType != KeyType.RSA || pss || hash == HashAlgorithm.NONE) {
			return digest;
		}
		Oid oid = hash.oid;
		byte[] algorithm = concat(oid.getBerElement(), new byte[] {0x05, 0x00});
		byte[] body = concat(tlv(0x30, algorithm), tlv(0x04, digest));
		return tlv(0x30, body);
	}

	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (value.length > 0x7F) {
			out.write(0x81);
		}
		out.write(value.length);
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}

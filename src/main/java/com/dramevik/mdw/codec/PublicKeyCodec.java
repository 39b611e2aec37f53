/*
 * Turns public keys into the raw bytes a card carries and back again, and pulls the tag 86 element
 * out of a public key template's content. Encoding handles EC and DH keys; decoding picks the key
 * type from the class of the domain parameters given.
 */
package com.dramevik.mdw.codec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/** Public keys as the card carries them: an EC key as its uncompressed point, a DH key as y. */
public final class PublicKeyCodec {

	private static final int PUBLIC_KEY_DATA_TAG = 0x86;

	private PublicKeyCodec() {
	}

	public static byte[] encodePublicKey(PublicKey key) {
		if (key instanceof ECPublicKey) {
			ECPublicKey ec = (ECPublicKey) key;
			return EncodingUtils.encodePoint(ec.getW(), ec.getParams().getCurve());
		}
		if (key instanceof DHPublicKey) {
			return EncodingUtils.toUnsignedBytes(((DHPublicKey) key).getY());
		}
		throw new IllegalArgumentException("Unsupported public key: " + key.getAlgorithm());
	}

	/** The key from its encoding and domain parameters, or null when they don't make one. */
	public static PublicKey decodePublicKey(byte[] encoded, AlgorithmParameterSpec params) {
		try {
			if (params instanceof ECParameterSpec) {
				return KeyFactory.getInstance("EC").generatePublic(
						new ECPublicKeySpec(EncodingUtils.decodePoint(encoded), (ECParameterSpec) params));
			}
			if (params instanceof DHParameterSpec) {
				DHParameterSpec dh = (DHParameterSpec) params;
				return KeyFactory.getInstance("DH").generatePublic(
						new DHPublicKeySpec(new BigInteger(1, encoded), dh.getP(), dh.getG()));
			}
		} catch (GeneralSecurityException | RuntimeException e) {
			// Any failure, such as a malformed point or an unavailable algorithm, gives null
			// rather than an exception. Parameters that are neither EC nor DH also give null.
			return null;
		}
		return null;
	}

	/**
	 * The public key data element (tag 86, the encoded point) of a public key template's content,
	 * alone; the content as it is when it holds none.
	 */
	public static byte[] extractEncodedPoint(byte[] template) {
		int i = 0;
		while (i + 1 < template.length) {
			int tag = template[i] & 0xFF;
			int start = i;
			i++;
			// Low five bits all set mark a multi-byte tag, whose following bytes are skipped while
			// their top bit is set. Only the first tag byte is kept in tag, so only a one-byte 86
			// can match.
			if ((tag & 0x1F) == 0x1F) {
				while (i < template.length && (template[i++] & 0x80) != 0) {
					// multi-byte tag
				}
			}
			int len = template[i++] & 0xFF;
			// Lengths up to 0x80 are taken from the byte itself. Above that, the low seven bits
			// give how many length bytes follow, read big-endian.
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					len = (len << 8) | (template[i++] & 0xFF);
				}
			}
			if (tag == PUBLIC_KEY_DATA_TAG) {
				// The copy runs from the tag through the value, header included. For content 86 03
				// 04 AA BB, i is 2 and len is 3, so all 5 bytes are copied.
				byte[] element = new byte[i + len - start];
				System.arraycopy(template, start, element, 0, element.length);
				return element;
			}
			i += len;
		}
		// Returns the input array itself, not a copy.
		return template;
	}
}

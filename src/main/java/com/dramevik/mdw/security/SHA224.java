/*
 * Forwards every update, digest and reset call to one platform SHA-224 MessageDigest held per
 * instance, so the running hash state lives there.
 */
package com.dramevik.mdw.security;

import java.security.AuthProvider;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

/** The provider's SHA-224 digest, computed on the host by the platform's implementation. */
public class SHA224 extends MessageDigestSpi {

	private final MessageDigest digest;

	public SHA224(AuthProvider provider, String algorithm) {
		try {
			digest = MessageDigest.getInstance("SHA-224");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped in the unchecked ProviderException because the constructor declares no
			// checked exceptions.
			throw new ProviderException(e);
		}
	}

	@Override
	protected void engineUpdate(byte input) {
		digest.update(input);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		digest.update(input, offset, len);
	}

	@Override
	protected byte[] engineDigest() {
		return digest.digest();
	}

	@Override
	protected void engineReset() {
		digest.reset();
	}

	@Override
	protected int engineGetDigestLength() {
		// 224 bits divided by 8 gives 28 bytes, the length of what engineDigest returns.
		return 28;
	}
}

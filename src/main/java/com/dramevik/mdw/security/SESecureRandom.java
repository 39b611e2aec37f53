/*
 * Each instance wraps its own platform SecureRandom and forwards seeding, byte generation and seed
 * generation to it; the provider and algorithm arguments are not used.
 */
package com.dramevik.mdw.security;

import java.security.AuthProvider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/** The provider's random generator ("DRAMEVIK-PRNG"), drawn from the platform's strong source. */
public class SESecureRandom extends SecureRandomSpi {

	private static final long serialVersionUID = 1L;

	private final SecureRandom random = new SecureRandom();

	public SESecureRandom(AuthProvider provider, String algorithm) {
		super();
	}

	@Override
	protected void engineSetSeed(byte[] seed) {
		// SecureRandom.setSeed adds to the existing seed rather than replacing it, so a fixed seed
		// does not make the output repeat.
		random.setSeed(seed);
	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		return random.generateSeed(numBytes);
	}
}

/*
 * RSA public components: modulus and exponent only.
 */
package com.dramevik.mdw.security;

import java.util.concurrent.ConcurrentHashMap;

public final class RsaPublicKeyComponents extends KeyComponents {

	public RsaPublicKeyComponents(byte[] publicModulus, byte[] publicExponent) {
		components = new ConcurrentHashMap<>();
		components.put(KeySpecField.publicModulus, publicModulus);
		components.put(KeySpecField.publicExponent, publicExponent);
	}

	@Override
	public final KeyAlgorithm getKeyAlgorithm() {
		// A 192-byte modulus gives 1536 bits and resolves to R1536.
		return KeyAlgorithm.fromPublicBits(KeyAlgorithm.AlgorithmFamily.RSA, false,
				components.get(KeySpecField.publicModulus).length * 8);
	}
}

/*
 * RSA private key components: modulus, public exponent and CRT values, stored in a concurrent map.
 */
package com.dramevik.mdw.security;

import java.util.concurrent.ConcurrentHashMap;

public final class RsaPrivateKeyComponents extends KeyComponents {

	public RsaPrivateKeyComponents(byte[] publicModulus, byte[] publicExponent, byte[] privateP,
			byte[] privateQ, byte[] privateQInv, byte[] privateDP, byte[] privateDQ) {
		// ConcurrentHashMap rejects null values, so a null argument throws NullPointerException.
		components = new ConcurrentHashMap<>();
		components.put(KeySpecField.publicModulus, publicModulus);
		components.put(KeySpecField.publicExponent, publicExponent);
		components.put(KeySpecField.privateP, privateP);
		components.put(KeySpecField.privateQ, privateQ);
		components.put(KeySpecField.privateQInv, privateQInv);
		components.put(KeySpecField.privateDP, privateDP);
		components.put(KeySpecField.privateDQ, privateDQ);
	}

	@Override
	public final KeyAlgorithm getKeyAlgorithm() {
		// Derived from modulus length, e.g. 128 bytes gives 1024 and R1024; a length with no RSA
		// entry throws IllegalArgumentException.
		return KeyAlgorithm.fromPublicBits(KeyAlgorithm.AlgorithmFamily.RSA, false,
				components.get(KeySpecField.publicModulus).length * 8);
	}
}

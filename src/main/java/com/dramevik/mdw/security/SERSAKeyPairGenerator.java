/*
 * Reuses the EC generator entirely and changes only what its constructor receives: the RSA family,
 * 2048 and the label "RSA Key Pair".
 */
package com.dramevik.mdw.security;

import java.security.AuthProvider;

/**
 * Key pair generator that creates RSA key pairs inside the secure element (initialized with a size
 * or an RSAGenParameterSpec); the card steps are those of the EC generator.
 */
public class SERSAKeyPairGenerator extends SEECDSAKeyPairGenerator {

	public SERSAKeyPairGenerator(AuthProvider authProvider) {
		super(authProvider, KeyAlgorithm.AlgorithmFamily.RSA, 2048, "RSA Key Pair");
	}
}

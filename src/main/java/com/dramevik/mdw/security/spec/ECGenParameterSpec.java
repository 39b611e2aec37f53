/*
 * Holds an alias and a bit length for key generation. Because RSAGenParameterSpec extends this
 * class, an instanceof ECGenParameterSpec test also matches RSA specs, so code that tells them
 * apart must test for RSAGenParameterSpec first.
 */
package com.dramevik.mdw.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Asks the card's key pair generator for a key pair of this size under this alias (EC; RSA through RSAGenParameterSpec). */
public class ECGenParameterSpec implements AlgorithmParameterSpec {

	private final String alias;
	private final int bitLength;

	public ECGenParameterSpec(String alias, int bitLength) {
		this.alias = alias;
		this.bitLength = bitLength;
	}

	public String getAlias() {
		return alias;
	}

	public int getBitLength() {
		return bitLength;
	}
}

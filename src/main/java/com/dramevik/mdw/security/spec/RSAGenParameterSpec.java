/*
 * Adds no fields; its type alone marks an alias and bit length as an RSA request.
 */
package com.dramevik.mdw.security.spec;

/** Asks the card's key pair generator for an RSA key pair of this size under this alias. */
public class RSAGenParameterSpec extends ECGenParameterSpec {

	public RSAGenParameterSpec(String alias, int bitLength) {
		super(alias, bitLength);
	}
}

/*
 * Extends DHParameterSpec only to carry q beside p and g; q is stored as given, with no check
 * against p or g.
 */
package com.dramevik.mdw.security.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/** DH domain parameters with the order q of the subgroup that g generates. */
public class DHParameterExtSpec extends DHParameterSpec {

	private final BigInteger q;

	public DHParameterExtSpec(BigInteger p, BigInteger g, BigInteger q) {
		super(p, g);
		this.q = q;
	}

	public BigInteger getQ() {
		return q;
	}
}

/*
 * Carries one boolean, fixed at construction, that a card signature reads through doHashOnCard to
 * decide whether the card does the hashing.
 */
package com.dramevik.mdw.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/** Tells a card signature whether the card hashes the data itself. */
public class SignatureMethodParameterSpec implements AlgorithmParameterSpec {

	private final boolean hashOnCard;

	public SignatureMethodParameterSpec(boolean hashOnCard) {
		this.hashOnCard = hashOnCard;
	}

	public boolean doHashOnCard() {
		return hashOnCard;
	}
}

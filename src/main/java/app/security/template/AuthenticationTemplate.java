/*
 * Adds the chosen AuthenticationMethod to the six-byte data field that DataTemplate builds from
 * the algorithm and key references.
 */
package app.security.template;

import app.crypto.keys.KeyRecord;

/**
 * Authentication template (AT, A4): client/server authentication with a private key.
 */
public class AuthenticationTemplate extends DataTemplate {

	public final AuthenticationMethod method;

	public AuthenticationTemplate(AuthenticationMethod method, AlgorithmReference algorithmReference, KeyRecord key) {
		super(algorithmReference, key);
		this.method = method;
	}
}

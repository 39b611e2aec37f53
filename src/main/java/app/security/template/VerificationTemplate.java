/*
 * Same shape as AuthenticationTemplate: DataTemplate's six-byte field plus the
 * AuthenticationMethod it was built for.
 */
package app.security.template;

import app.crypto.keys.KeyRecord;

/**
 * Digital signature template (DST, B6): signature with a private key.
 */
public class VerificationTemplate extends DataTemplate {

	public final AuthenticationMethod method;

	public VerificationTemplate(AuthenticationMethod method, AlgorithmReference algorithmReference, KeyRecord key) {
		super(algorithmReference, key);
		this.method = method;
	}
}

/*
 * Fixes the credential type to Biometric; subclasses supply label, id and both flags.
 */
package com.dramevik.mdw.credential;

public abstract class BiometricCredential extends BaseCredential {
	
	protected BiometricCredential(String label, byte id, boolean isLocal, boolean isUser) {
		super(label, id, CredentialType.Biometric, isLocal, isUser);
	}
	
}

/*
 * Stores a card key's properties exactly as passed to the constructor and returns them through
 * getters; nothing is validated or derived.
 */
package com.dramevik.mdw.security.spec;

import java.security.spec.KeySpec;

/**
 * What a card's private key allows: usage flags (ENCRYPT 1, DECRYPT 2, SIGN 4, VERIFY 8, DERIVE
 * 0x10), extractable (1 true, 2 false, 4 unknown), paddings and digests, and the authentication it
 * asks for (password 1, biometric 2).
 */
public class SEKeyInfoSpec implements KeySpec {

	private final String alias;
	private final int keySize;
	private final int extractable;
	private final int flags;
	/**
	 * The arrays are kept and returned as the same objects, so later changes by the constructor's
	 * caller or by a getter's caller show up in later reads.
	 */
	private final String[] encryptionPaddings;
	private final String[] signaturePaddings;
	private final String[] digests;
	private final int authenticationType;
	private final String label;

	public SEKeyInfoSpec(String alias, int keySize, int extractable, int flags, String[] encryptionPaddings,
			String[] signaturePaddings, String[] digests, int authenticationType, String label) {
		this.alias = alias;
		this.keySize = keySize;
		this.extractable = extractable;
		// Usage flags combine by OR: a key that may sign and verify has flags 4 | 8 = 12, and
		// (flags & 4) != 0 tests for SIGN.
		this.flags = flags;
		this.encryptionPaddings = encryptionPaddings;
		this.signaturePaddings = signaturePaddings;
		this.digests = digests;
		this.authenticationType = authenticationType;
		this.label = label;
	}

	public String getAlias() {
		return alias;
	}

	public int getKeySize() {
		return keySize;
	}

	public int getExtractable() {
		return extractable;
	}

	public int getFlags() {
		return flags;
	}

	public String[] getEncryptionPaddings() {
		return encryptionPaddings;
	}

	public String[] getSignaturePaddings() {
		return signaturePaddings;
	}

	public String[] getDigests() {
		return digests;
	}

	public int getAuthenticationType() {
		return authenticationType;
	}

	public String getLabel() {
		return label;
	}
}

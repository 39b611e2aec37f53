/*
 * Carries a session secret both as a KeySpec and as a Key; SEKeyStore builds one from the keystore
 * password, with an empty algorithm and the lock type as the format.
 */
package com.dramevik.mdw.security.spec;

import java.security.Key;
import java.security.spec.KeySpec;

/**
 * The secret that opens a card session: its value, the algorithm it is for (may be empty) and its
 * format, which names the card's lock type.
 */
public class AccessKeySpec implements Key, KeySpec {

	private static final long serialVersionUID = 1L;

	private final byte[] value;
	private final String algorithm;
	private final String format;

	public AccessKeySpec(byte[] value, String algorithm, String format) {
		// The value is copied here and again in getEncoded; a null value throws
		// NullPointerException.
		this.value = value.clone();
		this.algorithm = algorithm;
		this.format = format;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public byte[] getEncoded() {
		return value.clone();
	}
}

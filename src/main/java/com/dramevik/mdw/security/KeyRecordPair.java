/*
 * Holds a public key record and its linked private key record as a fixed pair.
 */
package com.dramevik.mdw.security;

/**
 * Public key record having linked private key information.
 */
public final class KeyRecordPair {
	private PublicKeyRecord publicRecord;
	private PrivateKeyRecord privateRecord;

	public KeyRecordPair(PublicKeyRecord publicRecord, PrivateKeyRecord privateRecord) {
		this.publicRecord = publicRecord;
		this.privateRecord = privateRecord;
	}

	public final PrivateKeyRecord getPrivateRecord() {
		return privateRecord;
	}

	public final PublicKeyRecord getPublicRecord() {
		return publicRecord;
	}
}

/*
 * Exposes a key record as a java.security.PublicKey whose encoded form comes from the record's own
 * DER encoder.
 */
package com.dramevik.mdw.security;

import java.security.PublicKey;

public class KeyRecordPublicKey implements PublicKey {
	protected KeyRecordInfo record;

	public KeyRecordPublicKey(KeyRecordInfo record) {
		this.record = record;
	}

	@Override
	public String getAlgorithm() {
		return record.getAlgorithm().type.name;
	}

	@Override
	public byte[] getEncoded() {
		// Only a PublicKeyRecord can encode itself; any other record yields null even though
		// getFormat still reports X.509.
		if (record instanceof PublicKeyRecord) {
			return ((PublicKeyRecord) record).encodePublic(true);
		}
		return null;
	}

	@Override
	public String getFormat() {
		return "X.509";
	}
}

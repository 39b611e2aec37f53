/*
 * Exposes a card private key record as a java.security.PrivateKey under an alias, with no encoded
 * form or format.
 */
package com.dramevik.mdw.security;

import java.security.PrivateKey;
import java.util.Objects;

public final class KeyRecordPrivateKey implements PrivateKey {

	private final String alias;
	private KeyRecordInfo record;

	public KeyRecordPrivateKey(KeyRecordInfo record, String alias) {
		this.alias = alias;
		this.record = record;
	}

	public final String getAlias() {
		return alias;
	}

	public final KeyRecordInfo getRecord() {
		return record;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyRecordPrivateKey other = (KeyRecordPrivateKey) obj;
		return Objects.equals(alias, other.alias) && Objects.equals(record, other.record);
	}

	@Override
	public final String getAlgorithm() {
		// Returns the family's name, so an ECC record reports "EC"; a null record or algorithm
		// throws NullPointerException.
		return record.getAlgorithm().type.name;
	}

	@Override
	public final byte[] getEncoded() {
		// No encoded form is provided for card keys
		return null;
	}

	@Override
	public final String getFormat() {
		return null;
	}

	/**
	 * Hashes the same two fields equals compares.
	 */
	@Override
	public final int hashCode() {
		return Objects.hash(alias, record);
	}
}

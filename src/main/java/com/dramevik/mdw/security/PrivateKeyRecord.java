/*
 * Abstract base for private key records, passing all fields to KeyRecordInfo unchanged.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.TriState;

import java.util.Set;

/**
 * Base class for private key records.
 */
public abstract class PrivateKeyRecord extends KeyRecordInfo {

	protected PrivateKeyRecord(String alias, byte keyRef, KeyAlgorithm algorithm, Set<KeyUsage> usage,
			TriState generatedOnCard, CardApi card) {
		super(alias, keyRef, algorithm, usage, generatedOnCard, card);
	}
}

package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.TriState;
import com.dramevik.mdw.security.mechanism.Mechanism;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Common implementation for private and public keys.
 */
public abstract class KeyRecordInfo implements Serializable {
	/**
	 * Common identity of a card key: reference byte, alias, card, usages and algorithm.
	 */
	protected byte keyRef;
	protected String alias;
	protected CardApi smartcard;
	protected Set<KeyUsage> purposes;
	protected KeyAlgorithm algorithm;
	protected TriState cardGenerated;
	protected List<Mechanism> algorithmList = new ArrayList<>();

	protected KeyRecordInfo(String alias, byte keyRef, KeyAlgorithm algorithm, Set<KeyUsage> usage,
			TriState cardGen, CardApi card) {
		this.alias = alias;
		this.keyRef = keyRef;
		this.smartcard = card;
		this.algorithm = algorithm;
		this.purposes = usage;
		cardGenerated = cardGen;
	}

	public final KeyAlgorithm getAlgorithm() {
		return algorithm;
	}

	/** The same as getAlgorithmList. */
	public final List<Mechanism> getMechanisms() {
	    return getAlgorithmList();
	}

	public final List<Mechanism> getAlgorithmList() {
		// Returns a copy, so callers cannot change the stored list.
		return new ArrayList<>(algorithmList);
	}

	/** The same as getAlias. */
	public final String getName() {
	    return getAlias();
	}

	/** The same as getAlias. */
	public final String getLabel() {
	    return getAlias();
	}

	public final String getAlias() {
		return alias;
	}

	public final byte getKeyRef() {
		return keyRef;
	}

	/** The same as getPurposes. */
	public final List<KeyUsage> getUsages() {
	    return getPurposes();
	}

	public final List<KeyUsage> getPurposes() {
		// Returns a copy; purposes must not be null or this throws NullPointerException.
		return new ArrayList<>(purposes);
	}

	/**
	 * Requires the exact same class, so a public and a private record with equal fields are never
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyRecordInfo other = (KeyRecordInfo) obj;
		return Objects.equals(alias, other.alias) && keyRef == other.keyRef
				&& algorithm == other.algorithm && Objects.equals(algorithmList, other.algorithmList)
				&& cardGenerated == other.cardGenerated && Objects.equals(purposes, other.purposes)
				&& Objects.equals(smartcard, other.smartcard);
	}

	public final CardApi getSmartcard() {
		return smartcard;
	}

	public final TriState getCardGenerated() {
		return cardGenerated;
	}

	public abstract boolean isPrivateKey();

	@Override
	public int hashCode() {
		return Objects.hash(alias, keyRef, algorithm, algorithmList, cardGenerated, purposes,
				smartcard);
	}

	@Override
	public String toString() {
		return "KeyRecordInfo [keyRef=" + keyRef + ", alias=" + alias + ", smartcard=" + smartcard
				+ ", mAlgorithm=" + algorithm + ", mPurposes=" + purposes + ", mIsCardGenerated="
				+ cardGenerated + ", mAlgorithmList=" + algorithmList + "]";
	}
}

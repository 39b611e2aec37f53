/*
 * Describes a fingerprint credential by decoding two access-right bytes into six access states.
 * The constructor splits the first byte into change, verify and unblock states, and the second
 * into their alternate counterparts, using the same masks and shifts for both. equals and hashCode
 * both cover the superclass state plus all six states, which keeps them consistent with each
 * other.
 */
package com.dramevik.mdw.chv;

import com.dramevik.mdw.credential.BiometricCredential;
import com.dramevik.mdw.piv.PivConstants;

/**
 * CHV descriptor for fingerprint information.
 */
public final class FingerprintChvInfo extends BiometricCredential {
	/**
	 * Decoded from the changeRight constructor byte. The alt fields below come from the useRight
	 * byte.
	 */
	private PivConstants.AccessState verifyAccess;
	private PivConstants.AccessState changeAccess;
	private PivConstants.AccessState unblockAccess;
	
	private PivConstants.AccessState altVerifyAccess;
	private PivConstants.AccessState altChangeAccess;
	private PivConstants.AccessState altUnblockAccess;

	/**
	 * Creates a Fingerprint CHV descriptor
	 * @param label CHV name
	 * @param id CHV id
	 * @param local true if CHV is local
	 * @param useMatchOnCard ignored
	 * @param changeRight byte holding the change, verify and unblock access rights
	 * @param useRight byte holding the alternate change, verify and unblock access rights
	 */
	public FingerprintChvInfo(String label, byte id, boolean local, boolean useMatchOnCard, byte changeRight, byte useRight) {
		super(label, id, local, true);
		// Masking before shifting isolates one field of the byte. The cast narrows the result to
		// byte for comparison with the access constants.
		this.changeAccess = toAccessRight((byte)((PivConstants.CHANGE_MASK & changeRight) >> PivConstants.CHANGE_SHIFT));
		this.verifyAccess = toAccessRight((byte)((PivConstants.VERIFY_MASK & changeRight) >> PivConstants.VERIFY_SHIFT));
		this.unblockAccess = toAccessRight((byte)((PivConstants.UNBLOCK_MASK & changeRight) >> PivConstants.UNBLOCK_SHIFT));
		
		this.altChangeAccess = toAccessRight((byte)((PivConstants.CHANGE_MASK & useRight) >> PivConstants.CHANGE_SHIFT));
		this.altVerifyAccess = toAccessRight((byte)((PivConstants.VERIFY_MASK & useRight) >> PivConstants.VERIFY_SHIFT));
		this.altUnblockAccess = toAccessRight((byte)((PivConstants.UNBLOCK_MASK & useRight) >> PivConstants.UNBLOCK_SHIFT));
	}
	
	/**
	 * Maps a decoded field to its access state. Any value that matches none of the three constants
	 * becomes RFU, so the result is never null.
	 */
	private static PivConstants.AccessState toAccessRight(byte right) {
		if (PivConstants.ACCESS_CLEAR == right) return PivConstants.AccessState.CLEAR;
		if (PivConstants.ACCESS_ANY_SM == right) return PivConstants.AccessState.ANY_SM;
		if (PivConstants.ACCESS_NOT_AUTHORIZED == right) return PivConstants.AccessState.NOT_AUTHORIZED;
		return PivConstants.AccessState.RFU;
	}

	@Override
	public final boolean equals(Object object)	{
		if (this == object) return true;
		if (!super.equals(object)) return false;

		// Requires an exact class match, so an object of another class is unequal even when the
		// superclass state matches.
		if (getClass() != object.getClass()) return false;
		FingerprintChvInfo other = (FingerprintChvInfo) object;

		// The access states are enum constants, so identity comparison is an exact equality test.
		if (verifyAccess != other.verifyAccess) return false;
		if (altVerifyAccess != other.altVerifyAccess) return false;
		if (changeAccess != other.changeAccess) return false;
		if (altChangeAccess != other.altChangeAccess) return false;
		if (unblockAccess != other.unblockAccess) return false;
		if (altUnblockAccess != other.altUnblockAccess) return false;
		
		return true;
	} 

	@Override
	public final String getDescription() {
		return getLabel();
	}

	@Override
	public final int hashCode() {
		// Starts from the superclass hash and folds in the same six states that equals compares,
		// in a fixed order with multiplier 31.
		int hash = super.hashCode();
		int prime = 31;
		hash = (hash * prime) + ((verifyAccess == null) ? 0 : verifyAccess.hashCode());
		hash = (hash * prime) + ((altVerifyAccess == null) ? 0 : altVerifyAccess.hashCode());
		hash = (hash * prime) + ((changeAccess == null) ? 0 : changeAccess.hashCode());
		hash = (hash * prime) + ((altChangeAccess == null) ? 0 : altChangeAccess.hashCode());
		hash = (hash * prime) + ((unblockAccess == null) ? 0 : unblockAccess.hashCode());
		hash = (hash * prime) + ((altUnblockAccess == null) ? 0 : altUnblockAccess.hashCode());
		return hash;
	}
}

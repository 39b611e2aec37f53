/*
 * Describes a PIN credential by passing its label, id, value format, retry count and lock and
 * reset flags to the password credential base. The two access-right bytes are split into three
 * fields each, using the same masks and shifts as the fingerprint descriptor.
 */
package com.dramevik.mdw.chv;

import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.piv.PivConstants;

/**
 * CHV descriptor for a PIN.
 */
public final class PinChvInfo extends PasswordCredential {

	public PinChvInfo(String label, byte id, ValueFormat valueFormat, byte minLength, byte tries, byte maxLength,
			boolean lockable, boolean resettable, byte changeRight, byte useRight) {
		
		super(label, id, valueFormat, (byte) 8, tries, (byte) 8, (byte) -1, lockable, resettable);
		
		// each byte holds three access rights; they are decoded but not kept
		toAccessRight((byte)((changeRight & PivConstants.CHANGE_MASK) >> PivConstants.CHANGE_SHIFT));
		toAccessRight((byte)((changeRight & PivConstants.VERIFY_MASK) >> PivConstants.VERIFY_SHIFT));
		toAccessRight((byte)((changeRight & PivConstants.UNBLOCK_MASK) >> PivConstants.UNBLOCK_SHIFT));
		
		toAccessRight((byte)((useRight    & PivConstants.CHANGE_MASK) >> PivConstants.CHANGE_SHIFT));
		toAccessRight((byte)((useRight    & PivConstants.VERIFY_MASK) >> PivConstants.VERIFY_SHIFT));
		toAccessRight((byte)((useRight    & PivConstants.UNBLOCK_MASK) >> PivConstants.UNBLOCK_SHIFT));
	}

	/**
	 * Any decoded value that matches none of the three access constants maps to RFU.
	 */
	private static PivConstants.AccessState toAccessRight(byte right) {
		if (PivConstants.ACCESS_CLEAR == right) return PivConstants.AccessState.CLEAR;
		if (PivConstants.ACCESS_ANY_SM == right) return PivConstants.AccessState.ANY_SM;
		if (PivConstants.ACCESS_NOT_AUTHORIZED == right) return PivConstants.AccessState.NOT_AUTHORIZED;
		return PivConstants.AccessState.RFU;
	}

	/**
	 * The label serves as the description, which the container parsers use to build the map key.
	 */
	@Override
	public final String getDescription() {
		return getLabel();
	}
}

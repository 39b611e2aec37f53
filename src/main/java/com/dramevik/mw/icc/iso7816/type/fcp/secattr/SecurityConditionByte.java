package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

/**
 * Compact format of a Security Object Reference.
 * This format is used for generic Security Conditions in Security Attributes,
 * encoded in a BER TLV format, or in compact access rules,
 * encoded just as a byte.
 */
public class SecurityConditionByte extends ImplicitByte {
	public static final BerTag TAG = new BerTag(0x9E);
	/**
	 * 0x00 means no condition, and 0xFF means never; match() tests these two values before any bit
	 * logic.
	 */
	public static final SecurityConditionByte ALWAYS = new SecurityConditionByte(0);
	public static final SecurityConditionByte NEVER = new SecurityConditionByte(255);
	/**
	 * The bit mask used to get the security condition value.
	 */
	public static final int CONDITION_BITS_MASK = 0x70;
    /**
     * The low nibble is the SEID, which must match the SEID in the state before the condition bits
     * count.
     */
    public static final int SEID_MASK = 0x0F;
	public static final int SEID_NONE = 0;
	public static final int SEID_RFU = 0x0F;
	/**
	 * With b8 set, all requested condition bits must be present in the state; with b8 clear, any
	 * one of them is enough.
	 */
	public static final int ALL = 0x80;
	public static final int AT_LEAST_ONE = 0;
	/**
	 * User authentication condition bit.
	 */
	public static final int USER_AUTHENTICATION = 0x10;
	/**
	 * Secure messaging condition bit.
	 */
	public static final int SECURE_MESSAGING = 0x40;
	/**
	 * External authentication condition bit.
	 */
	public static final int EXTERNAL_AUTHENTICATION = 0x20;

	public int getSeid() {
        return value & SEID_MASK;
	}
	
	public boolean match(int state) {
		// 0xFF is tested before the bit logic, because its bits would otherwise read as "all
		// conditions, SEID 15".
		if (value == ALWAYS.value) {
			return true;
		} else if (value == NEVER.value) {
			return false;
		} else if ((value & SEID_MASK) != (state & SEID_MASK)) {
			return false;
		} else {
			boolean allCondition = (value & ALL) != 0;
			// Only bits b5 to b7 are compared. For example, value 0x92 with state 0x12 matches,
			// because the SEID is 2, the condition is all, and user authentication is present.
			int conditionMask = value & state & CONDITION_BITS_MASK;
			return (allCondition &&
			(conditionMask == (value & CONDITION_BITS_MASK)))
			|| (!allCondition && (conditionMask != 0));
		}
	}
	
	public SecurityConditionByte(byte byteValue) {
		super(TAG, byteValue & 0x00FF);
	}
	
	public SecurityConditionByte(int intValue) {
		super(TAG, intValue & 0xFF);
	}
	
	/**
	 * Constructs object setting condition constraints and SEID.
	 * @param condition Security condition bits, with 1 bits for the
	 * conditions that must be satisfied and 0 bits for other conditions;
	 * the low nibble must be zero.
	 * @param seid Security Environment Identifier of the specified
	 * condition, a value greater than zero and less than 15.
	 */
	public SecurityConditionByte(int condition, int seid) {
		// The value is built before the checks run, so invalid arguments throw only after the
		// superclass has been constructed.
		super(TAG, condition | seid);
        // Zero means no SEID and 15 is RFU, so both are refused here.
        if ((seid <= SEID_NONE) || (seid >= SEID_RFU)) {
            throw new RuntimeException("sei");
		} else if ((condition & 0xF0) != condition) {
            throw new RuntimeException("bits");
		}
	}
	
	public SecurityConditionByte(byte[] array, int start, int length) {
		super(TAG, array, start, length);
	}

}

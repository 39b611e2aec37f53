/*
 * Wraps a one-byte value under tag 0x8A and classifies it by testing the inherited value field:
 * 0x01 is creation, 0x03 initialisation, 0x05 or 0x07 activated, 0x04 or 0x06 deactivated, and
 * 0x0C to 0x0F termination.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class LifeCycleStatus extends ImplicitByte {
	public static final Tag lifeCycleTag = new Tag(0x8A);
	
	static {
		new LifeCycleStatus(0x00);
		new LifeCycleStatus(0x01);
		new LifeCycleStatus(0x03);
		new LifeCycleStatus(0x05);
		new LifeCycleStatus(0x07);
		new LifeCycleStatus(0x04);
		new LifeCycleStatus(0x06);
		new LifeCycleStatus(0x0C);
		new LifeCycleStatus(0x0D);
		new LifeCycleStatus(0x0E);
		new LifeCycleStatus(0x0F);
	}
	
	public LifeCycleStatus(int value) {
		super(lifeCycleTag, value);
	}

	public LifeCycleStatus(byte[] bytes, int offset, int length) {
		super(lifeCycleTag, bytes, offset, length);
	}
	
	/**
	 * Values 0x00, 0x02 and 0x08 to 0x0B satisfy none of these predicates.
	 */
	public boolean isCreation() {
		return value == 0x01;
	}
	
	public boolean isInitialisation() {
		return value == 0x03;
	}
	
	public boolean isOperationalActivated() {
		return value == 0x05 || value == 0x07;
	}

	public boolean isOperationalDeactivated() {
		return value == 0x04 || value == 0x06;
	}
	
	/**
	 * Everything from 0x10 up counts, so 0x3A is proprietary and matches no other predicate.
	 */
	public boolean isProprietary() {
		return value >= 0x10;
	}
	
	public boolean isTermination() {
		return value == 0x0C || value == 0x0D || value == 0x0E || value == 0x0F;
	}
}

/*
 * Encodes the PIN usage policy object, tag 5F2F, as one implicit byte taken from a raw int, a
 * buffer slice, or OR-ed usage flags.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class PinUsagePolicy extends ImplicitByte {
	public static final Tag TAG=new Tag(0x5F2F);

	public PinUsagePolicy(int value) {
		super(TAG, value);
	}

	public PinUsagePolicy(byte[] value,int offset,int len) {
		super(TAG,value,offset,len);
	}

	public PinUsagePolicy(UsageFlag... flags) {
		super(TAG,combineFlags(flags));
	}

	public enum UsageFlag {
		VERIFY_IN_SECURE_MESSAGING(0x80),
		APPLICATION_PIN_PRESENT(0x40),
		GLOBAL_PIN_PRESENT(0x20),
		BIOMETRIC_MOC_PRESENT(0x10),
		TWO_FINGERPRINT_MOC_VERIFY(0x02),
		SINGLE_FINGERPRINT_MOC_VERIFY(0x04),
		BOTH_PIN_AND_BIOMETRIC_MOC_VERIFY(0x08);

		private int value;

		UsageFlag(int value) {
			this.value=value;
		}

		protected final int getValue() {
			return value;
		}
	}

	/**
	 * ORs the flags' bits together, so order and duplicates make no difference and no flags give
	 * 0; e.g. APPLICATION_PIN_PRESENT with GLOBAL_PIN_PRESENT gives 0x40|0x20 = 0x60.
	 */
	private static int combineFlags(UsageFlag... flags) {
		int value=0;
		for (UsageFlag flag : flags) {
			value|=flag.getValue();
		}
		return value;
	}
}

/*
 * Holds a usage bitmask in one byte under tag 0x95 and tests it against masks. Different template
 * groups reuse the same bit values with different meanings, so a bit is read according to the
 * template the qualifier sits in.
 */
package com.dramevik.mw.icc.iso7816.type.sm.crt;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class UsageQualifier extends ImplicitByte {
	public static final BerTag TAG = new BerTag(0x95);

	/* Usage qualifier for cryptographic checksum template */
	public static final int CCT_VERIFY   = 0x80;
	public static final int CCT_COMPUTE  = 0x40;
	public static final int CCT_SMRESP   = 0x20;
	public static final int CCT_SMCMD    = 0x10;

	/* Usage qualifier for digital signature template */
	public static final int DST_VERIFY   = 0x80;
	public static final int DST_COMPUTE  = 0x40;
	public static final int DST_SMRESP   = 0x20;
	public static final int DST_SMCMD    = 0x10;

	/* Usage qualifier for confidentiality template */
	public static final int CT_ENCIPHER  = 0x80;
	public static final int CT_DECIPHER  = 0x40;
	public static final int CT_SMRESP    = 0x20;
	public static final int CT_SMCMD     = 0x10;

	/* Usage qualifier for key agreement template */
	public static final int KAT_AGREEMENT  = 0x80;
	public static final int KAT_AGREEMENT2 = 0x40;

	/* Usage qualifier for authentication template */
	public static final int AT_INTAUTH   = 0x40;
	public static final int AT_EXTAUTH   = 0x80;
	public static final int AT_BIO       = 0x04;
	public static final int AT_PASSWD    = 0x08;

	public UsageQualifier(int usage) {
		super(TAG, usage);
	}

	public UsageQualifier(byte[] data, int offset, int length) {
		super(TAG, data, offset, length);
	}

	/**
	 * True if any masked bit is set. For example, value 0x30 with mask 0xA0 gives true, and a zero
	 * mask always gives false.
	 */
	public boolean checkAny(int mask) {
		return (getValue() & mask) != 0;
	}

	/**
	 * True only if every masked bit is set. For example, value 0x30 with mask 0x30 gives true and
	 * with mask 0xB0 gives false; a zero mask always gives true.
	 */
	public boolean checkAll(int mask) {
		return (getValue() & mask) == mask;
	}

}

/*
 * One-byte condition under tag 0x9E. The low nibble is read by getSeid, and the high bits are
 * tested against a caller's security bits in match.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class SecurityConditionByte extends ImplicitByte {
	public static final Tag securityConditionByteTag = new Tag(0x9E);
	private static SecurityConditionByte always = new SecurityConditionByte(0x00);
	private static SecurityConditionByte never = new SecurityConditionByte(0xFF);

	public SecurityConditionByte(byte value) {
		super(securityConditionByteTag, 0xFF & value);
	}

	public SecurityConditionByte(int value) {
		super(securityConditionByteTag, 0xFF & value);
	}

	public SecurityConditionByte(int securityBits, int sei) {
		super(securityConditionByteTag, securityBits | sei);
		if (sei <= 0 || sei >= 15)
			throw new RuntimeException("sei");
		if ((securityBits & 0xF0) != securityBits)
			throw new RuntimeException("bits");
	}

	public SecurityConditionByte(byte[] bytes, int offset, int length) {
		super(securityConditionByteTag, bytes, offset, length);
	}
	
	public int getSeid() {
		return value & 0x0F;
	}

	/**
	 * Values equal to the cached always or never instance short-circuit; otherwise the low nibbles
	 * must agree. With 0x80 set, every one of the value's bits 0x70 must appear in securityBits;
	 * without it, one shared bit suffices. So 0x31 matches 0x11, but 0xB1 needs 0x31.
	 */
	public boolean match(int securityBits) {
		if (value == always.getValue())
			return true;
		if (value == never.getValue())
			return false;
		if ((value & 0x0F) != (securityBits & 0x0F))
			return false;
		int p = value & 0x80;
		int sb = securityBits & 0x70;
		if (p != 0)
			return (sb & value) == (value & 0x70);
		return (sb & value) != 0;
	}

}

/*
 * One-byte element under tag 0x80 in which bits 0x01 to 0x40 are tested as operation bits and bit
 * 0x80 as a proprietary flag. bitCount counts only the low seven bits, and the shared none
 * instance holds 0x00.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class AccessModeByte extends ImplicitByte {
	public static final Tag accessModeByteTag = new Tag(0x80);
	public static final AccessModeByte none = new AccessModeByte(0x00);

	public AccessModeByte(byte value) {
		super(accessModeByteTag, 0xFF & value);
	}

	public AccessModeByte(int value) {
		super(accessModeByteTag, value);
	}

	public AccessModeByte(byte[] bytes, int offset, int length) {
		super(accessModeByteTag, bytes, offset, length);
	}

	public static int countBits(byte b) {
		return countBits(b & 0x7F);
	}
	
	public static int countBits(int i) {
		int c = 0;
		while (i != 0) {
			if ((i & 0x01) == 0x01)
				c++;
			i >>= 1;
		}
		return c;
	}
	
	public int bitCount() {
		return countBits(value & 0x7F);
	}

	public boolean hasOperationBit(int operationBit) {
		// Accepts only a single-bit mask below 0x7F: 0x02 passes, 0x03 fails the bit count, and
		// 0x80 fails the bound.
		return operationBit < 0x7F && countBits(operationBit) == 1 && (operationBit & value) != 0;
	}
	
	public boolean hasProprietaryBits() {
		return (value & 0x80) != 0;
	}
}

/*
 * Access mode byte that defaults to 0x00. Bits 0x78 are rejected unless 0x80 is also set, so 0x08
 * throws but 0x88 passes.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

public class AccessModeByteForDataObjects extends AccessModeByte {
	public AccessModeByteForDataObjects() {
		super(0x00);
	}

	public AccessModeByteForDataObjects(int value) {
		super(value);
		if ((value & 0x78) != 0 && (value & 0x80) == 0)
			throw new RuntimeException("unexpected proprietary bits");
	}
}

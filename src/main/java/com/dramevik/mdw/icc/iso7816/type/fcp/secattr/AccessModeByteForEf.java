/*
 * Access mode byte subtype defaulting to 0x00, with no extra checks.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

public class AccessModeByteForEf extends AccessModeByte {
	public AccessModeByteForEf() {
		super(0x00);
	}

	public AccessModeByteForEf(int value) {
		super(value);
	}
}

/*
 * Access mode byte subtype defaulting to 0x00, with no extra checks.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp.secattr;

public class AccessModeByteForDf extends AccessModeByte {
	public AccessModeByteForDf() {
		super(0x00);
	}

	public AccessModeByteForDf(int value) {
		super(value);
	}
}

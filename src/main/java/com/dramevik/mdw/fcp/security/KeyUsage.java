/*
 * Key usage values, each holding one fixed byte in value.
 */
package com.dramevik.mdw.fcp.security;

public enum KeyUsage {

	COMPUTATION_DECIPHERMENT_INTERNALAUTHENTICATION((byte) 0x41),
	ENCIPHERMENT_VERIFICATION((byte) 0x81);

	public final byte value;

	KeyUsage(final byte value) {
		this.value = value;
	}
}

/*
 * Holds the P1/P2 pairs for PerformSecurityOperation in the checksum operation set, returned
 * through getP1 and getP2. ENCIPHER and DECIPHER use the same two bytes in swapped order, and the
 * two COMPUTE_DIGITAL_SIGNATURE constants share P1 but differ in P2.
 */
package com.dramevik.mdw.smartcardio.securityoperation.checksum;

import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;

public enum ChecksumSecurityOperation implements PerformSecurityOperation.ISecurityOperation{
	ENCIPHER((byte)0x86,(byte)0x80), 
	DECIPHER((byte)0x80,(byte)0x86),
	UPDATE_CRYPTOGRAPHIC_CHECKSUM((byte)0x00,(byte)0x80),
	COMPUTE_CRYPTOGRAPHIC_CHECKSUM((byte)0x8E,(byte)0x80),
	COMPUTE_DIGITAL_SIGNATURE_0((byte)0x9E,(byte)0x9A),
	COMPUTE_DIGITAL_SIGNATURE_1((byte)0x9E,(byte)0x80),
	HASH((byte)0x90,(byte)0xA0);
	
	public final byte p1;
	public final byte p2;

	private ChecksumSecurityOperation(byte p1, byte p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	@Override
	public final byte getP1() {
		return p1;
	}

	@Override
	public final byte getP2() {
		return p2;
	}
	
}

/*
 * Holds the P1/P2 pairs for PerformSecurityOperation in the extended operation set, returned
 * through getP1 and getP2. DECIPHER_1 and DECIPHER_2 differ only in P2, and ENCIPHER swaps
 * DECIPHER_1's two bytes.
 */
package com.dramevik.mdw.smartcardio.securityoperation.extended;

import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;

public enum ExtendedSecurityOperation implements PerformSecurityOperation.ISecurityOperation{
	VERIFY_CERTIFICATE((byte)0x00,(byte)0xAE), 
	DECIPHER_1((byte)0x80,(byte)0x84),
	DECIPHER_2((byte)0x80,(byte)0x86),
	ENCIPHER((byte)0x84,(byte)0x80),
	HASH((byte)0x90,(byte)0xA0),
	COMPUTE_DIGITAL_SIGNATURE((byte)0x9E,(byte)0x9A);
	
	public final byte p1;
	public final byte p2;

	private ExtendedSecurityOperation(byte p1, byte p2) {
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

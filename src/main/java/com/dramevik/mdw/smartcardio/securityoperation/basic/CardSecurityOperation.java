/*
 * Lists the P1/P2 parameter pairs used with PerformSecurityOperation for the basic operation set;
 * each constant stores its two bytes in public final fields and returns them through getP1 and
 * getP2.
 */
package com.dramevik.mdw.smartcardio.securityoperation.basic;

import com.dramevik.mdw.smartcardio.apdu.PerformSecurityOperation;

public enum CardSecurityOperation implements PerformSecurityOperation.ISecurityOperation{
	VERIFY_CERTIFICATE((byte)0x00,(byte)0xAE), 
	DECIPHER((byte)0x80,(byte)0x86),
	COMPUTE_DIGITAL_SIGNATURE((byte)0x9E,(byte)0x9A);
	
	public final byte p1;
	public final byte p2;

	private CardSecurityOperation(byte p1, byte p2) {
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

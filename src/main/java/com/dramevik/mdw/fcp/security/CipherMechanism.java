/*
 * Lists cipher mechanisms, each with a fixed one-byte id; PinUsagePolicy.create hands the chosen
 * one to the data-object builders.
 */
package com.dramevik.mdw.fcp.security;

public enum CipherMechanism {

	SymmetricECBCipher((byte) 0x01),
	SymmetricCBCCipher((byte) 0x02),
	RSAwithPKCS1mechanism((byte) 0x11),
	RSA_X509((byte) 0x12),
	RSAOAEPmechanism((byte) 0x13),
	RSAISO9796_2((byte) 0x14),
	ECDH((byte) 0x15),
	ECDSA((byte) 0x16);

	public final byte id;

	CipherMechanism(final byte id) {
		this.id = id;
	}
}

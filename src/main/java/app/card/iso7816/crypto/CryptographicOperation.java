/*
 * Pairs each card cryptographic operation with the two parameter bytes of a Perform Security
 * Operation command. The first byte is returned as P1 and the second as P2 through the Codings
 * interface, so a command builder can read both without knowing which constant it holds.
 */
package app.card.iso7816.crypto;

import apdu.command.PerformSecurityOperation;

/**
 * Represents possible cryptographic operations supported by the card.
 */
public enum CryptographicOperation implements PerformSecurityOperation.Codings
{
	ENCIPHER((byte)0x86, (byte)0x80),
	DECIPHER((byte)0x80, (byte)0x86),
	UPDATE_CRYPTOGRAPHIC_CHECKSUM((byte)0x00, (byte)0x80),
	COMPUTE_CRYPTOGRAPHIC_CHECKSUM((byte)0x8E, (byte)0x80),
	/**
	 * Both signature variants send P1 0x9E and differ only in P2, 0x9A versus 0x80.
	 */
	COMPUTE_DIGITAL_SIGNATURE_0((byte)0x9E, (byte)0x9A),
    COMPUTE_DIGITAL_SIGNATURE_1((byte)0x9E, (byte)0x80),
    HASH((byte)0x90, (byte)0xA0);

	public final byte primaryCode;
	public final byte secondaryCode;

	CryptographicOperation(byte primaryCode, byte secondaryCode) {
	    this.primaryCode = primaryCode;
	    this.secondaryCode = secondaryCode;
    }

    @Override
    public final byte getP2() {
        return this.secondaryCode;
    }

    @Override
    public final byte getP1() {
	    return this.primaryCode;
    }
}

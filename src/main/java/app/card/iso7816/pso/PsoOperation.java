/*
 * Lists the Perform Security Operation variants as P1/P2 byte pairs and returns them through the
 * same Codings interface used for command building.
 */
package app.card.iso7816.pso;

import apdu.command.PerformSecurityOperation;

/**
 * Any of the Perform Security Operation commands defined by ISO/IEC 7816-8.
 */
public enum PsoOperation implements PerformSecurityOperation.Codings
{
    VERIFY_CERTIFICATE((byte)0x00, (byte)0xAE),
    /**
     * The two decipher variants share P1 0x80 and differ only in P2, 0x84 versus 0x86.
     */
    DECIPHER_1((byte)0x80, (byte)0x84),
    DECIPHER_2((byte)0x80, (byte)0x86),
    /**
     * Unlike CryptographicOperation.ENCIPHER, whose P1 is 0x86, this constant sends P1 0x84.
     */
    ENCIPHER((byte)0x84, (byte)0x80),
    HASH((byte)0x90, (byte)0xA0),
    COMPUTE_DIGITAL_SIGNATURE((byte)0x9E, (byte)0x9A);

    public final byte primaryCode;
    public final byte secondaryCode;

    PsoOperation(byte primaryCode, byte secondaryCode) {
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

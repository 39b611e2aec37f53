package app.pace;

import app.smartcard.terminal.CardException2;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Abstract Base Class for Mapping
 */
public abstract class MappingBase {

    public byte[] nonce;
    public PaceCrypto context;
    public PaceParameters params;

    /**
     * The nonce starts as an empty array rather than null, so pseudoRandomFunction's null check
     * passes before generatePublicKey runs.
     */
    public MappingBase(PaceCrypto paceCrypt) {
        params = paceCrypt.getParams();
        context = paceCrypt;
        nonce = new byte[0];
    }

    /**
     * Maps the starting domain parameters D_{PI} with fresh domain parameters D~
     *
     * @param startKey       the nonce
     * @param encryptedNonce the shared secret used by the generic mappings
     * @return the new (ephemeral) domain parameters
     */
    public abstract AlgorithmParameterSpec mapGenerator(final byte[] startKey, final byte[] encryptedNonce)
            throws CardException2, NoSuchAlgorithmException;

    /**
     * Returns the bytes to send to the card and stores them in nonce.
     */
    public abstract byte[] generatePublicKey() throws NoSuchAlgorithmException;
}

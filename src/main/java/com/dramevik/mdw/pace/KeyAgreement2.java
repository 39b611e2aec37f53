package com.dramevik.mdw.pace;

import com.dramevik.mdw.exception.SecureMessagingException;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Definition of a Key Agreement method that maps a nonce to new domain parameters.
 */
abstract public class KeyAgreement2 {

    /**
     * Starts as an empty array after construction, until a nonce is generated.
     */
    protected byte[] nonce;
    /**
     * Taken from cryptoOps at construction. Subclasses read algorithm names, curve name and nonce
     * length from it.
     */
    protected CryptoSettings config;
    protected CryptoOperations params;

    /**
     * Constructor
     *
     * @param cryptoOps The cryptographic parameters for the mapping
     */
    protected KeyAgreement2(CryptoOperations cryptoOps) {
        config = cryptoOps.getSettings();
        params = cryptoOps;
        nonce = new byte[0];
    }

    /**
     * Maps the given nonce to new domain parameters
     *
     * @param nonce    The nonce (aka salt)
     * @param piccKey  The PICC public key
     * @return The mapped nonce parameter spec
     * @throws SecureMessagingException  An exception occurred during the ciphering computation
     * @throws NoSuchAlgorithmException  An algorithm is not available during the mapping
     */
    abstract public AlgorithmParameterSpec mapNonce(byte[] nonce, byte[] piccKey) throws SecureMessagingException, NoSuchAlgorithmException;

    /**
     * Generates a random nonce
     *
     * @return The generated nonce
     * @throws NoSuchAlgorithmException Could not find the pseudo random number generator
     */
    abstract public byte[] generateNonce() throws NoSuchAlgorithmException;

    /**
     * Access to the current nonce
     * @return Nonce value
     */
    public final byte[] getNonce() {
        // Returns the stored array itself. Changes made by a caller alter the key used by later
        // mappings.
        return nonce;
    }
}

package com.dramevik.mw.icc.util;

/**
 * Signature operations on messages.
 */
public abstract class SignatureUtil {

    /**
     * Initializes the signer or verifier with the specified key.
     * @param keyIdentifier the key to use for signing or verifying
     */
    abstract public void init(byte keyIdentifier);

    /**
     * Signs the given message.
     * @param msg the message to sign
     * @return the signature
     */
    abstract public byte[] sign(byte[] msg);

    /**
     * Verifies the signature of the given message.
     * @param msg the message
     * @param sig the signature for the message
     * @return true if the signature is valid
     */
    abstract public boolean verify(byte[] msg, byte[] sig);
}

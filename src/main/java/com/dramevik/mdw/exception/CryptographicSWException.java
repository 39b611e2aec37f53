/*
 * Status-word exception for a failed cryptographic operation, with its own message format.
 */
package com.dramevik.mdw.exception;

public class CryptographicSWException extends GenericSWException {
    public CryptographicSWException(int sw) {
        super(sw);
    }

    @Override
    public String getMessage() {
        // Drops the inherited message, so sw 0x6a80 gives "...Error code : 6a80".
        return "Cryptographic operation fails. Error code : " + Integer.toHexString(sw);
    }
}

/*
 * Status-word exception for a locked credential, using its own message format.
 */
package com.dramevik.mdw.exception;

public class CredentialLockedException extends GenericSWException {
    public CredentialLockedException(int sw) {
        super(sw);
    }

    @Override
    public String getMessage() {
        // Replaces the inherited text, so sw 0x6983 prints as "6983" with no 0x prefix.
        return "Credential locked. Error code : " + Integer.toHexString(sw);
    }
}

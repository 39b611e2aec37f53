/*
 * Service exception for an unknown credential, with caller-supplied text.
 */
package com.dramevik.mdw.exception;

public class CredentialUnknown extends GenericServiceException {
    public CredentialUnknown(String message) {
        super(message);
    }
}

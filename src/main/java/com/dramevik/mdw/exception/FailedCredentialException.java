/*
 * Secure-messaging exception for a failed credential; its three constructors forward text, cause,
 * or both to SecureMessagingException.
 */
package com.dramevik.mdw.exception;

public class FailedCredentialException extends SecureMessagingException {
    public FailedCredentialException(String text) {
        super(text);
    }

    public FailedCredentialException(String text, Throwable t) {
        super(text, t);
    }

    public FailedCredentialException(Throwable t) {
        super(t);
    }
}

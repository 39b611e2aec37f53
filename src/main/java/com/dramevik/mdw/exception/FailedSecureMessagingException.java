/*
 * Secure-messaging exception for a failed exchange; its three constructors pass text, a cause, or
 * both straight to SecureMessagingException.
 */
package com.dramevik.mdw.exception;

public class FailedSecureMessagingException extends SecureMessagingException {
    public FailedSecureMessagingException(String s) {
        super(s);
    }

    public FailedSecureMessagingException(String s, Throwable t) {
        super(s, t);
    }

    public FailedSecureMessagingException(Throwable t) {
        super(t);
    }
}

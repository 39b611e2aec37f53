/*
 * Checked base for secure-messaging failures, outside the GenericServiceException tree; the
 * failed-credential, failed-secure-messaging and MRZ parsing exceptions extend it.
 */
package com.dramevik.mdw.exception;

public class SecureMessagingException extends Exception {
    public SecureMessagingException(String text) {
        super(text);
    }

    public SecureMessagingException(String text, Throwable t) {
        super(text, t);
    }

    public SecureMessagingException(Throwable t) {
        super(t);
    }
}

/*
 * Secure-messaging exception for MRZ parsing failures, unlike MrzParseException, which is a
 * service DataException; constructors forward text and/or cause.
 */
package com.dramevik.mdw.exception;

public class MrzParsingException extends SecureMessagingException {
    public MrzParsingException(String message) {
        super(message);
    }

    public MrzParsingException(String message, Throwable e) {
        super(message, e);
    }

    public MrzParsingException(Throwable e) {
        super(e);
    }
}

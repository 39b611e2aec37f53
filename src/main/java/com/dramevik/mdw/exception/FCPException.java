package com.dramevik.mdw.exception;

/**
 * Carries only a message, with no status word or cause.
 */
public class FCPException extends GenericServiceException {
    /**
     * @param message (String) the message exception
     */
    public FCPException(String message) {
        super(message);
    }
}

package com.dramevik.mdw.exception;

/**
 * Carries no status word; card status failures use the GenericSWException subclasses.
 */
public class SmartCardException extends GenericServiceException {
    /**
     * @param message (String) the message exception
     */
    public SmartCardException(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public SmartCardException(String message, Exception e) {
        super(message, e);
    }
}

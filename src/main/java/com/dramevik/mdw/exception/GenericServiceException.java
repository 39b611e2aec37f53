package com.dramevik.mdw.exception;

/**
 * This Exception is thrown in case of a generic problem
 */

public class GenericServiceException extends Exception {

    /**
     * Used when no message is given, so getMessage is never null for this constructor.
     */
    public GenericServiceException() {
        super("Default Exception");
    }

    /**
     * @param message (String) the message exception
     */
    public GenericServiceException(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public GenericServiceException(String message, Exception e) {
        super(message, e);
    }
}

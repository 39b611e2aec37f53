package com.dramevik.mdw.exception;

/**
 * This Exception is thrown in case of a generic problem
 */

public class GenericException extends Exception {

    /**
     * Gives a fixed message when none is supplied.
     */
    public GenericException() {
        super("Generic Exception");
    }

    /**
     * @param message (String) the message exception
     */
    public GenericException(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public GenericException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Service exception for bad data, optionally wrapping the underlying exception; MrzParseException
 * builds on it.
 */
package com.dramevik.mdw.exception;

public class DataException extends GenericServiceException {
    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Exception e) {
        super(message, e);
    }
}

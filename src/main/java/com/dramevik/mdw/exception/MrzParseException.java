/*
 * DataException subtype for MRZ parsing failures, optionally wrapping the underlying exception.
 */
package com.dramevik.mdw.exception;

public class MrzParseException extends DataException {
    public MrzParseException(String message) {
        super(message);
    }

    public MrzParseException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Status-word exception for invalid data, with an optional custom message ahead of the hex suffix.
 */
package com.dramevik.mdw.exception;

public class InvalidDataException extends GenericSWException {

    public InvalidDataException(int sw) {
        super(sw);
    }

    public InvalidDataException(int sw, String message) {
        super(sw, message);
    }
}

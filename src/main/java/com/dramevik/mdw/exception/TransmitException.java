/*
 * Service exception pairing a message with the exception that interrupted a transmission.
 */
package com.dramevik.mdw.exception;

public class TransmitException extends GenericServiceException {
    public TransmitException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Unchecked exception used for every MRZ parsing failure, so callers need not declare it.
 */
package com.dramevik.mrz;

/**
 * Thrown when an MRZ text has no known layout, a field cannot be read, or a check digit is wrong
 * (the message then contains "Wrong mrz checksum").
 */
public class MrzParseException extends RuntimeException {
    public MrzParseException(String message) {
        super(message);
    }
}

package com.acs.smartcard;

// Stand-in for the ACS USB reader SDK (not served): only the members the mdw calls.

/** A failure of the reader or of the card in it. */
public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}

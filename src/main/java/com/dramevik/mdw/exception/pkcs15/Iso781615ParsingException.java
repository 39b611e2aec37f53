package com.dramevik.mdw.exception.pkcs15;

/**
 * This Exception is thrown in case of a parsing problem
 */

public class Iso781615ParsingException extends Iso781615Exception {

    public Iso781615ParsingException() {
        // Gives a fixed message so getMessage is never null when no detail is given.
        super("Default Iso7816-15 Parsing Exception");
    }

    /**
     * @param message (String) the message exception
     */
    public Iso781615ParsingException(String message) {
        super(message);
    }

    /**
     * @param message (String) the previous message exception
     * @param e       (Exception) the previous exception
     */
    public Iso781615ParsingException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * Checked exception for card and terminal failures, with constructors for a message, a cause, or
 * both.
 */
package com.dramevik.mdw.smartcardio;

/**
 * A failure while talking to a card or a terminal.
 */
public class CardException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardException(String message) {
        super(message);
    }

    public CardException(Throwable cause) {
        super(cause);
    }

    public CardException(String message, Throwable cause) {
        super(message, cause);
    }
}

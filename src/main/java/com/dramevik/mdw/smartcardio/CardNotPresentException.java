/*
 * Specialises CardException for operations that find no card in the terminal, so callers can catch
 * that case apart from other failures.
 */
package com.dramevik.mdw.smartcardio;

/**
 * The operation needs a card and the terminal holds none.
 */
public class CardNotPresentException extends CardException {

    private static final long serialVersionUID = 1L;

    public CardNotPresentException(String message) {
        super(message);
    }

    public CardNotPresentException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Extends CardException2 and passes a message, a cause or both straight to the superclass, adding
 * no state.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * Wraps an error raised while talking to the card.
 */
public class CardWrapperException extends CardException2 {

	public CardWrapperException(String message) {
		super(message);
	}

	public CardWrapperException(Throwable cause) {
		super(cause);
	}

	public CardWrapperException(String message, Throwable cause) {
		super(message, cause);
	}
}

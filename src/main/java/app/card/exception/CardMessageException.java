/*
 * A CardException2 subtype with three constructors: message only, cause only, or both together.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * Secure messaging was reset or broken.
 */
public class CardMessageException extends CardException2 {

	public CardMessageException(String message) {
		super(message);
	}

	public CardMessageException(Throwable cause) {
		super(cause);
	}

	public CardMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}

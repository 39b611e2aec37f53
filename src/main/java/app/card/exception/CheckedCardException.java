package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A card operation failed in a way the caller is expected to handle.
 */
public class CheckedCardException extends CardException2 {

	public CheckedCardException(String message) {
		super(message);
	}

	public CheckedCardException(Throwable cause) {
		super(cause);
	}

	public CheckedCardException(String message, Throwable cause) {
		super(message, cause);
	}
}

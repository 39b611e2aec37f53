/*
 * A checked card exception with no extra state. SmartCardService checks its cause chain to tell a
 * removed card apart from an I/O error.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A card operation failed because of an underlying error (kept as the cause).
 */
public class CardCauseException extends CardException2 {

	public CardCauseException(String message) {
		super(message);
	}

	public CardCauseException(Throwable cause) {
		super(cause);
	}

	public CardCauseException(String message, Throwable cause) {
		super(message, cause);
	}
}

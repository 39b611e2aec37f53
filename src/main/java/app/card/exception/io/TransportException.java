package app.card.exception.io;

import app.smartcard.terminal.CardException2;

/**
 * A file could not be read from the card, or read but not parsed.
 */
public class TransportException extends CardException2 {

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * A CardException2 subtype with no state of its own. Each constructor hands its message, cause or
 * both to the superclass.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A session key could not be derived.
 */
public class KeyDerivationException extends CardException2 {

	public KeyDerivationException(String message) {
		super(message);
	}

	public KeyDerivationException(Throwable cause) {
		super(cause);
	}

	public KeyDerivationException(String message, Throwable cause) {
		super(message, cause);
	}
}

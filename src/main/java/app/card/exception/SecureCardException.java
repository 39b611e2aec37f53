/*
 * Extends CardException2 without extra fields. Message and cause go straight to the superclass
 * constructors.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A secure operation (PACE, MRZ based access) failed.
 */
public class SecureCardException extends CardException2 {

	public SecureCardException(String message) {
		super(message);
	}

	public SecureCardException(Throwable cause) {
		super(cause);
	}

	public SecureCardException(String message, Throwable cause) {
		super(message, cause);
	}
}

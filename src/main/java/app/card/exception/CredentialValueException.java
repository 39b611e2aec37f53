/*
 * Extends CardException2 with no extra state. The message and the cause are passed unchanged to
 * the matching superclass constructors.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A credential value (PIN, password) can't be used: wrong encoding, length or format.
 */
public class CredentialValueException extends CardException2 {

	public CredentialValueException(String message) {
		super(message);
	}

	public CredentialValueException(Throwable cause) {
		super(cause);
	}

	public CredentialValueException(String message, Throwable cause) {
		super(message, cause);
	}
}

package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A credential value (PIN, password) can't be used: wrong encoding, length or format.
 */
public class CredentialValueException2 extends CardException2 {

	public CredentialValueException2(String message) {
		super(message);
	}

	public CredentialValueException2(Throwable cause) {
		super(cause);
	}

	public CredentialValueException2(String message, Throwable cause) {
		super(message, cause);
	}
}

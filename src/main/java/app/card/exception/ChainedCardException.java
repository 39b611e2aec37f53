/*
 * A CardException2 subtype with no fields of its own. Every constructor forwards its arguments
 * unchanged to the superclass.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * An authentication between card and host failed.
 */
public class ChainedCardException extends CardException2 {

	public ChainedCardException(String message) {
		super(message);
	}

	public ChainedCardException(Throwable cause) {
		super(cause);
	}

	public ChainedCardException(String message, Throwable cause) {
		super(message, cause);
	}
}

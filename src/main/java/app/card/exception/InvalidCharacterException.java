/*
 * Keeps a reader error code beside the message, where 0 means no code. ("read", 5) gives "read
 * (error 5)", but ("read", 0) gives just "read".
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A reader returned an error code (or a bad answer) while talking to the card.
 */
public class InvalidCharacterException extends CardException2 {

	private final int code;

	public InvalidCharacterException(String message) {
		this(message, 0);
	}

	public InvalidCharacterException(String message, int code) {
		super(code == 0 ? message : message + " (error " + code + ")");
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

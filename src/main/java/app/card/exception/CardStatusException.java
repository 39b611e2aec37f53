/*
 * Keeps the refusing status word, readable through getSw, with a hex default message when none is
 * given.
 */
package app.card.exception;

/**
 * The card refused the command data (wrong format, wrong data).
 */
public class CardStatusException extends StatusWordException {

	public CardStatusException(int sw) {
		super(sw);
	}

	public CardStatusException(int sw, String message) {
		super(sw, message);
	}
}

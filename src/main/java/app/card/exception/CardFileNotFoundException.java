/*
 * Carries the card's status word through StatusWordException, which also supplies a hex default
 * message.
 */
package app.card.exception;

/**
 * The file or application was not found (6A82).
 */
public class CardFileNotFoundException extends StatusWordException {

	public CardFileNotFoundException(int sw) {
		super(sw);
	}

	public CardFileNotFoundException(int sw, String message) {
		super(sw, message);
	}
}

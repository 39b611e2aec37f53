/*
 * Keeps the status word the card refused with, readable through getSw, or a hex default message.
 */
package app.card.exception;

/**
 * Security status not satisfied (6982) or a similar refusal.
 */
public class SecurityViolationException extends StatusWordException {

	public SecurityViolationException(int sw) {
		super(sw);
	}

	public SecurityViolationException(int sw, String message) {
		super(sw, message);
	}
}

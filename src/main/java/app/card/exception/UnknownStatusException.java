/*
 * Keeps the unmatched status word, readable through getSw, for logging or later checks.
 */
package app.card.exception;

/**
 * A status word that no rule knows.
 */
public class UnknownStatusException extends StatusWordException {

	public UnknownStatusException(int sw) {
		super(sw);
	}

	public UnknownStatusException(int sw, String message) {
		super(sw, message);
	}
}

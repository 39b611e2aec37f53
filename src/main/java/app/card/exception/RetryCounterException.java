/*
 * Keeps the whole status word, from which callers read the tries left; 63C2, for example, means
 * two.
 */
package app.card.exception;

/**
 * Wrong credential; the status word carries the tries left (63Cx).
 */
public class RetryCounterException extends StatusWordException {

	public RetryCounterException(int sw) {
		super(sw);
	}

	public RetryCounterException(int sw, String message) {
		super(sw, message);
	}
}

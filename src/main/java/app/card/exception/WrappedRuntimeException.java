/*
 * Unchecked. SmartCardService looks for this type in a cause chain and then reports the card as
 * removed.
 */
package app.card.exception;

/**
 * Carries a checked exception through code that can't declare it.
 */
public class WrappedRuntimeException extends RuntimeException {

	public WrappedRuntimeException(String message) {
		super(message);
	}

	public WrappedRuntimeException(Throwable cause) {
		super(cause);
	}

	public WrappedRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * A checked exception whose only constructor requires both a message and a cause.
 */
package app.card.exception.io;


/**
 * A file could not be read from the card, or read but not parsed.
 */
public class TransportException extends Exception {

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}
}

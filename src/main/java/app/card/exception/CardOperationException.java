/*
 * AlgorithmReference.resolve throws this when the algorithm lookup fails, copying the message but
 * not keeping the original exception.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A card operation could not be carried out: bad input, or card data that can't be parsed.
 */
public class CardOperationException extends CardException2 {

	public CardOperationException(String message) {
		super(message);
	}

	public CardOperationException(Throwable cause) {
		super(cause);
	}

	public CardOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}

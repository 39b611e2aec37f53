/*
 * A CardException2 subtype with three forwarding constructors and no state, for structure
 * mismatches found while parsing card data.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * A card structure (FCP, TLV element) is not what the operation expects.
 */
public class SimpleCardException extends CardException2 {

	public SimpleCardException(String message) {
		super(message);
	}

	public SimpleCardException(Throwable cause) {
		super(cause);
	}

	public SimpleCardException(String message, Throwable cause) {
		super(message, cause);
	}
}

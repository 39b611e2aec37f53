/*
 * Checked exception for card and terminal failures, built from a message, an underlying cause, or
 * both.
 */
package app.smartcard.terminal;

public class CardException2 extends Exception {

	public CardException2(String message) {
		super(message);
	}
	
	public CardException2(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CardException2(Throwable cause) {
		super(cause);
	}
}

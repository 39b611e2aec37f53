package app.smartcard.terminal;

/**
 * Used for access failures; it is caught wherever CardException2 is caught.
 */
public class CardAccessException extends CardException2 {

	/**
	 * Creates a <code>CardAccessException</code> with the specified detail message. 
	 *
	 * @param message the detail message
	 */
	public CardAccessException(String message) {
		super(message);
	}
}

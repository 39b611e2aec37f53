/*
 * Terminal failure raised on transmission; it is built only with a message and a cause.
 */
package app.smartcard.terminal;

/**
 * An APDU could not be sent to the card or its answer not received.
 */
public class TransmitException extends TerminalException {

	public TransmitException(String message, Throwable cause) {
		super(message, cause);
	}
}

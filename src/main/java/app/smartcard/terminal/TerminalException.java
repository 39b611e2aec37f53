/*
 * Checked card failure raised by the terminal, keeping a message and a cause.
 */
package app.smartcard.terminal;

/**
 * A failure of the terminal while it talks to the card; TransmitException is one.
 */
public class TerminalException extends CardException2 {

	public TerminalException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Base for the exceptions that carry a status word. The default message shows only the low 16
 * bits, so sw 0x6A82 reads "Card status word 6A82", while getSw returns sw unchanged.
 */
package app.card.exception;

import app.smartcard.terminal.CardException2;

/**
 * The card answered a command with a status word other than success.
 */
public class StatusWordException extends CardException2 {

	private final int sw;

	public StatusWordException(int sw) {
		this(sw, "Card status word " + String.format("%04X", sw & 0xFFFF));
	}

	public StatusWordException(int sw, String message) {
		super(message);
		this.sw = sw;
	}

	public int getSw() {
		return sw;
	}
}

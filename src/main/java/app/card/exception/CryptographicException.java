/*
 * Keeps the full status word, so callers can tell the exact code apart through getSw.
 */
package app.card.exception;

/**
 * A cryptographic check failed on the card (6988 and the like).
 */
public class CryptographicException extends StatusWordException {

	public CryptographicException(int sw) {
		super(sw);
	}

	public CryptographicException(int sw, String message) {
		super(sw, message);
	}
}

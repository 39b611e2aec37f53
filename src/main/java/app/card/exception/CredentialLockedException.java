/*
 * Stores the status word. The one-argument form formats it as four hex digits.
 */
package app.card.exception;

/**
 * The credential (PIN) is blocked (6983).
 */
public class CredentialLockedException extends StatusWordException {

	public CredentialLockedException(int sw) {
		super(sw);
	}

	public CredentialLockedException(int sw, String message) {
		super(sw, message);
	}
}

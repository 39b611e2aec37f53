package app.card.exception;

/**
 * The credential (PIN) is blocked (6983).
 */
public class CredentialLockedException2 extends StatusWordException {

	public CredentialLockedException2(int sw) {
		super(sw);
	}

	public CredentialLockedException2(int sw, String message) {
		super(sw, message);
	}
}

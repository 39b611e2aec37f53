package app.card.exception;

/**
 * Security status not satisfied (6982) or a similar refusal.
 */
public class SecurityViolationException2 extends StatusWordException {

	public SecurityViolationException2(int sw) {
		super(sw);
	}

	public SecurityViolationException2(int sw, String message) {
		super(sw, message);
	}
}

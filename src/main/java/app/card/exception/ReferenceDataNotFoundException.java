/*
 * Stores the card's status word through StatusWordException, so getSw returns the exact code the
 * card sent.
 */
package app.card.exception;

/**
 * The referenced data (key, PIN) was not found (6A88).
 */
public class ReferenceDataNotFoundException extends StatusWordException {

	public ReferenceDataNotFoundException(int sw) {
		super(sw);
	}

	public ReferenceDataNotFoundException(int sw, String message) {
		super(sw, message);
	}
}

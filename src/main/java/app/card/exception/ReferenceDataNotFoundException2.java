package app.card.exception;

/**
 * The referenced data (key, PIN) was not found (6A88).
 */
public class ReferenceDataNotFoundException2 extends StatusWordException {

	public ReferenceDataNotFoundException2(int sw) {
		super(sw);
	}

	public ReferenceDataNotFoundException2(int sw, String message) {
		super(sw, message);
	}
}

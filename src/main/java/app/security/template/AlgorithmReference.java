package app.security.template;

/**
 * The algorithm reference of a control reference template (tag 80): one byte that names the
 * algorithm to the card.
 */
public class AlgorithmReference {

	public final byte value;

	public AlgorithmReference(byte value) {
		this.value = value;
	}
}

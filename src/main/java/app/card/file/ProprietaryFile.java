package app.card.file;

import app.credential.PasswordCredential;

/**
 * A password credential whose display name is its label.
 */
public class ProprietaryFile extends PasswordCredential {

	@Override
	public final String getDisplayName() {
		return label;
	}

	/**
	 * Instantiates a new proprietary file.
	 *
	 * @param label
	 *            the label
	 * @param function
	 *            the function
	 * @param passwordFormat
	 *            the password format
	 * @param specifier
	 *            the specifier
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 * @param wellKnownRef
	 *            the well known ref
	 * @param wellKnownPin
	 *            the well known pin
	 * @param secidx
	 *            the secidx (not used)
	 * @param attempts
	 *            the attempts (not used)
	 */
	public ProprietaryFile(String label, byte function, PasswordFormat passwordFormat, byte specifier, byte min,
			byte max, boolean wellKnownRef, boolean wellKnownPin, byte secidx, byte attempts) {
		// The seventh argument is always passed as -1, and secidx and attempts never reach the
		// superclass, so every instance looks the same there whatever values are given.
		super(label, function, passwordFormat, specifier, min, max, (byte) -1, wellKnownRef, wellKnownPin);
	}

}

package app.security.template;

import app.card.exception.CardOperationException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;

/**
 * The algorithm reference of a control reference template (tag 80): one byte that names the
 * algorithm to the card.
 */
public class AlgorithmReference {

	public final byte value;

	public AlgorithmReference(byte value) {
		this.value = value;
	}

	/**
	 * The reference of the algorithm that a key of keyAlgorithm uses for authMethod: client/server
	 * authentication by the key type alone, a data signature by the key type and the hash.
	 */
	public static AlgorithmReference resolve(AuthenticationMethod authMethod, KeyAlgorithm keyAlgorithm,
			HashAlgorithm hashAlgorithm) throws CardOperationException {
		if (authMethod == AuthenticationMethod.CLIENT_SERVER_AUTH) {
			return new AlgorithmReference(keyAlgorithm == KeyAlgorithm.RSA ? (byte) 0x02 : (byte) 0x04);
		}
		if (keyAlgorithm == KeyAlgorithm.RSA) {
			switch (hashAlgorithm) {
				case SHA1: return new AlgorithmReference((byte) 0x12);
				case SHA256: return new AlgorithmReference((byte) 0x42);
				default: break;
			}
		} else {
			switch (hashAlgorithm) {
				case SHA1: return new AlgorithmReference((byte) 0x14);
				case SHA224: return new AlgorithmReference((byte) 0x34);
				case SHA256: return new AlgorithmReference((byte) 0x44);
				case SHA384: return new AlgorithmReference((byte) 0x54);
				case SHA512: return new AlgorithmReference((byte) 0x64);
				default: break;
			}
		}
		throw new CardOperationException("Unsupported algorithm: " + keyAlgorithm.name() + " - " + hashAlgorithm.name());
	}
}

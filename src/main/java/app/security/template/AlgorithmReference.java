/*
 * Wraps one algorithm byte. resolve maps this code's enum constants onto the external library's
 * enums of the same names and keeps the first byte of the id it resolves.
 */
package app.security.template;

import app.card.exception.CardOperationException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.file.crt.CrtPurpose;
import com.dramevik.mdw.security.SignatureScheme;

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
	 * The reference of the algorithm that a key of keyAlgorithm uses for authMethod, as the IAS card
	 * of the middleware resolves it.
	 */
	public static AlgorithmReference resolve(AuthenticationMethod authMethod, KeyAlgorithm keyAlgorithm,
			HashAlgorithm hashAlgorithm) throws CardOperationException {
		try {
			// Each valueOf throws IllegalArgumentException when a name has no counterpart. Only
			// DataException becomes a CardOperationException, and only its message is kept.
			return new AlgorithmReference(com.dramevik.mdw.file.crt.AlgorithmReference.resolveSignature(
					CrtPurpose.valueOf(authMethod.name()), SignatureScheme.KeyType.valueOf(keyAlgorithm.name()),
					SignatureScheme.HashAlgorithm.valueOf(hashAlgorithm.name())).id[0]);
		} catch (DataException e) {
			throw new CardOperationException(e.getMessage());
		}
	}
}

/*
 * Builds a fixed six-byte MSE data field once, in the constructor, from an algorithm byte and a
 * key reference.
 */
package app.security.template;

import app.crypto.keys.KeyRecord;

/**
 * A control reference template (ISO 7816-4): its data field, the data objects that MANAGE
 * SECURITY ENVIRONMENT sends: the algorithm reference (80) and the private key reference (84).
 */
public abstract class DataTemplate {

	public final byte[] data;

	protected DataTemplate(AlgorithmReference algorithmReference, KeyRecord key) {
		// Each object is tag, length 1, value. Algorithm 0x42 with key 0x81 gives 80 01 42 84 01
		// 81. Both arguments must be non-null.
		this.data = new byte[] {(byte) 0x80, 0x01, algorithmReference.value, (byte) 0x84, 0x01, key.getKeyRef()};
	}
}

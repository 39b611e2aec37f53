/*
 * Contract for MSE data objects that give their byte encoding, plus the hash algorithms with
 * one-byte ids.
 */
package com.dramevik.mdw.fcp.security;

public interface MseDataObject {

	byte[] toBytes();

	public static enum HashAlgorithm {
		SHA_1((byte) 0x01),
		SHA_224((byte) 0x02),
		SHA_256((byte) 0x03),
		SHA_384((byte) 0x04),
		SHA_512((byte) 0x05);

		public final byte id;

		HashAlgorithm(final byte id) {
			this.id = id;
		}
	}
}

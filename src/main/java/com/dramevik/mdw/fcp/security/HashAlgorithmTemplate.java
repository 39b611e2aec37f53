/*
 * Builds a fixed six-byte MSE data object from two tag-length-value items: tag 0x80 with the hash
 * algorithm id, then tag 0x83 with the key id. toBytes returns the same array each call.
 */
package com.dramevik.mdw.fcp.security;

public final class HashAlgorithmTemplate implements MseDataObject {

	private byte[] value = new byte[6];

	public HashAlgorithmTemplate(final HashAlgorithm algorithm, final byte keyId) {

		this.value[0] = (byte) 0x80;
		this.value[1] = 0x01;
		this.value[2] = algorithm.id;
		this.value[3] = (byte) 0x83;
		this.value[4] = 0x01;
		this.value[5] = keyId;
	}

	@Override
	public final byte[] toBytes() {
		return value;
	}

}

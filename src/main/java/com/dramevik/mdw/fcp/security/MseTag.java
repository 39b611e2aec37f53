/*
 * MSE template tags, each a fixed byte; PinUsagePolicy.create chooses the data object by tag.
 */
package com.dramevik.mdw.fcp.security;

public enum MseTag {

	AUTHENTICATION((byte) 0xA4),
	HASH_CODE((byte) 0xAA),
	CRYPTOGRAPHIC_CHECKSUM((byte) 0xB4),
	DIGITAL_SIGNATURE((byte) 0xB6),
	CONFIDENTIALITY((byte) 0xB8);

	public final byte tag;

	MseTag(final byte algId) {
		this.tag = algId;
	}
}

/*
 * Builds PIV command data fields as nested TLVs. Each TLV is made by CrtTemplate.encodeTlvValue
 * from a one-byte tag and a value, and the parts are joined with ByteUtils.concat.
 */
package com.dramevik.mdw.piv;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;

/** The data fields of the PIV commands that name an object (PUT DATA, key import and deletion, key generation). */
public final class ApduTlvEncoder {

	/** An empty data object (tag 53, no value): what a cleared container holds. */
	public static final byte[] ENCODED_TAG = { 0x53, 0x00 };

	private ApduTlvEncoder() {
	}

	/** The tag list (5C) naming the object, then its value as the data object (53). */
	public static byte[] encodeTagged(byte[] tag, byte[] value) {
		return ByteUtils.concat(CrtTemplate.encodeTlvValue(new byte[] { 0x5C }, tag),
				CrtTemplate.encodeTlvValue(new byte[] { 0x53 }, value));
	}

	/** The control reference template (AC) of GENERATE ASYMMETRIC KEY PAIR with the algorithm (80). */
	public static byte[] encodeKeyId(PivAlgorithm algorithm) {
		// The algorithm id is wrapped twice: for ECCP256 the inner 80 TLV holds the single byte
		// 0x11, and that TLV becomes the value of the outer AC TLV.
		return CrtTemplate.encodeTlvValue(new byte[] { (byte) 0xAC },
				CrtTemplate.encodeTlvValue(new byte[] { (byte) 0x80 }, new byte[] { algorithm.id }));
	}
}

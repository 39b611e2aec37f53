/*
 * Maps usage flag positions 0 to 9 to key usages, each tied to the broader KeyPurpose it grants;
 * several usages share a purpose.
 */
package app.p15;

import app.crypto.keys.KeyPurpose;
import app.crypto.util.HexUtil;

public enum P15KeyUsage {

	ENCIPHER((byte) 0x00, KeyPurpose.ENCRYPT),
	DECIPHER((byte) 0x01, KeyPurpose.DECRYPT),
	SIGN((byte) 0x02, KeyPurpose.SIGN),
	SIGNRECOVER((byte) 0x03, KeyPurpose.SIGN),
	KEYENCIPHER((byte) 0x04, KeyPurpose.ENCRYPT),
	KEYDECIPHER((byte) 0x05, KeyPurpose.DECRYPT),
	VERIFY((byte) 0x06, KeyPurpose.VERIFY),
	VERIFYRECOVER((byte) 0x07, KeyPurpose.VERIFY),
	DERIVE((byte) 0x08, KeyPurpose.DERIVE),
	NONREPUDIATION((byte) 0x09, KeyPurpose.SIGN);

	public final byte value;
	public final KeyPurpose keyOperation;

	private P15KeyUsage(byte value, KeyPurpose keyOperation) {
		this.value = value;
		this.keyOperation = keyOperation;
	}

	/**
	 * Linear scan of the constants: fromValue((byte) 3) gives SIGNRECOVER, whose keyOperation is
	 * SIGN, while 10 or any other unlisted byte throws IllegalArgumentException with the flag in
	 * hex.
	 */
	public static P15KeyUsage fromValue(final byte usageFlag) {
		for (P15KeyUsage usage : P15KeyUsage.values()) {
			if (usageFlag == usage.value) return usage;
		}
		throw new IllegalArgumentException("Not a valid P15 private key usage flag: 0x" + HexUtil.byteToHex(usageFlag));
	}

}

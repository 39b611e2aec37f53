package com.dramevik.mdw.fcp.security;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.security.p15.KeyDescriptorEncoder;
import com.dramevik.mdw.security.p15.KeyUsageTemplate;
import com.dramevik.mdw.security.p15.PrivateKeyEncoder;
import com.dramevik.mdw.smartcardio.apdu.SetKeyReferenceApdu;

/**
 * PIN Usage Policy: two bytes, the first telling which kinds of PIN and which
 * entry features are supported, the second which PIN is preferred.
 */
public class PinUsagePolicy {

	private byte[] policy;

	/**
	 * The array is kept by reference, not copied, so later changes by the caller show through.
	 */
	public PinUsagePolicy(final byte[] pinUsagePolicy) {

		if (pinUsagePolicy.length != 2) {
			throw new IllegalArgumentException("Wrong Input Data Size: " + pinUsagePolicy.length + " instead of 2");
		}

		this.policy = pinUsagePolicy;
	}

	/**
	 * Picks the encoder by template tag; the hash algorithm is used only for HASH_CODE and the
	 * mechanism is ignored there.
	 */
	public static MseDataObject create(final MseTag mseTag, final CipherMechanism mechType, final MseDataObject.HashAlgorithm hashAlgorithm, final byte keyId) throws DataException {
		MseDataObject data = null;
		switch (mseTag) {

			case AUTHENTICATION:
				data = new KeyDescriptorEncoder(mechType, keyId);
				break;

			case HASH_CODE:
				data = new HashAlgorithmTemplate(hashAlgorithm, keyId);
				break;

			case CRYPTOGRAPHIC_CHECKSUM:
				data = new KeyUsageTemplate(mechType, keyId);
				break;

			case DIGITAL_SIGNATURE:
				data = new SetKeyReferenceApdu(mechType, keyId);
				break;

			case CONFIDENTIALITY:
				data = new PrivateKeyEncoder(mechType, keyId);
				break;

			// Reached only if a new MseTag constant is added without a case here.
			default:
				throw new DataException("MSESet P2 is invalid");
		}

		return data;
	}

	/**
	 *
	 * @return true if the global PIN is the preferred support for PIN reference authentication operations.
	 */
	public boolean isGlobalPinPreferred() {
		// Exact match on the second byte; any other value, including one with extra bits, means
		// not preferred.
		return this.policy[1] == 0x20;
	}

	/**
	 *
	 * @return true if the global PIN is the supported for PIN reference authentication operations.
	 */
	public boolean isGlobalPinSupported() {
		// Listed exact values rather than a mask, so first bytes outside this set read as
		// unsupported even if the global bit looks set.
		return this.policy[0] == 0x60 || this.policy[0] == 0x68 ||
				this.policy[0] == 0x6C || this.policy[0] == 0x70 ||
				this.policy[0] == 0x78 || this.policy[0] == 0x7C;
	}

	/**
	 *
	 * @return true if the local PIN is the preferred support for PIN reference authentication operations.
	 */
	public boolean isLocalPinPreferred() {
		return this.policy[1] == 0x10;
	}

	/**
	 *
	 * @return true if the local PIN is the supported for PIN reference authentication operations.
	 */
	public boolean isLocalPinSupported() {
		// Every value accepted for global PIN is also accepted here, so global support implies
		// local support.
		return this.policy[0] == 0x40 || this.policy[0] == 0x48 ||
				this.policy[0] == 0x4C || this.policy[0] == 0x50 ||
				this.policy[0] == 0x58 || this.policy[0] == 0x5C ||
				this.policy[0] == 0x60 || this.policy[0] == 0x68 ||
				this.policy[0] == 0x6C || this.policy[0] == 0x70 ||
				this.policy[0] == 0x78 || this.policy[0] == 0x7C;
	}

	/**
	 *
	 * @return true if the on card comparison of PIN reference authentication operations is supported.
	 */
	public boolean isOnCardComparisonSupported() {
		// True only for the 0x5n and 0x7n values listed, matching the on-card comparison bit 0x10.
		return this.policy[0] == 0x50 || this.policy[0] == 0x58 ||
				this.policy[0] == 0x5C || this.policy[0] == 0x70 ||
				this.policy[0] == 0x78 || this.policy[0] == 0x7C;
	}

	/**
	 *
	 * @return true if the use of a pairing code for authentication is supported.
	 */
	public boolean isPairingCodeSupported() {
		// Low nibble must be exactly 0x08; 0x0C, which also has that bit, does not count.
		return (this.policy[0] & 0x0F) == 0x08;
	}

	/**
	 *
	 * @return true if the use of a virtual contact interface for PIN entry is support.
	 */
	public boolean isVirtualContactInterfaceSupported() {
		// All listed values have bit 0x08 set and belong to the 0x4n to 0x7n range.
		return this.policy[0] == 0x48 || this.policy[0] == 0x4C ||
				this.policy[0] == 0x58 || this.policy[0] == 0x5C ||
				this.policy[0] == 0x68 || this.policy[0] == 0x6C ||
				this.policy[0] == 0x78 || this.policy[0] == 0x7C;
	}

	@Override
	public String toString() {

		final StringBuilder dump = new StringBuilder();
		dump.append("PIN Usage Policy:" + HexUtils.bytesToHex(policy) + "\n");
		dump.append("PIN Usage Policy: Supported | Preferred \n");
		dump.append("Global PIN  : " + Boolean.toString(isGlobalPinSupported()) + "         | " + Boolean.toString(isGlobalPinPreferred()) + "\n");
		dump.append("Local  PIN  : " + Boolean.toString(isLocalPinSupported()) + "          | " + Boolean.toString(isLocalPinPreferred()) + "\n");

		dump.append("Virtual Contact Interface: " + Boolean.toString(isVirtualContactInterfaceSupported()) + "\n");
		dump.append("On Card Comparison: " + Boolean.toString(isOnCardComparisonSupported()) + "\n");
		dump.append("Pairing Code: " + Boolean.toString(isPairingCodeSupported()) + "\n");

		return dump.toString();
	}
}

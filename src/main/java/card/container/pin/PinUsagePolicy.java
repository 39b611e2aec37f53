/*
 * Decodes a two-byte PIN usage policy. The first byte is matched against fixed value sets that say
 * which features are supported, and the second byte is compared with 0x20 or 0x10 to say which PIN
 * is preferred. toString renders all of this as a small table.
 */
package card.container.pin;

import app.crypto.util.HexUtil;

public class PinUsagePolicy {

	public byte[] policy;

	public String toString() {
		String result = "PIN Usage Policy:" + HexUtil.bytesToHex(policy) + "\n";
		result += "PIN Usage Policy: Supported | Preferred \n";
		// Global PIN support is true only for the six listed first-byte values. Preference is true
		// only when the second byte is exactly 0x20.
		result += "Global PIN  : " + Boolean.toString(
				policy[0] == 0x60 ||
						policy[0] == 0x68 ||
						policy[0] == 0x6c ||
						policy[0] == 0x70 ||
						policy[0] == 0x78 ||
						policy[0] == 0x7c)
				+ "         | " + Boolean.toString(policy[1] == 0x20) + "\n";
		// The local set contains every global value as well, so 0x60 reports both PINs supported.
		result += "Local  PIN  : " + Boolean.toString(
				policy[0] == 0x40 ||
						policy[0] == 0x48 ||
						policy[0] == 0x4c ||	
						policy[0] == 0x50 ||
						policy[0] == 0x58 ||
						policy[0] == 0x5c ||
						policy[0] == 0x60 ||
						policy[0] == 0x68 ||
						policy[0] == 0x6c ||
						policy[0] == 0x70 ||
						policy[0] == 0x78 ||
						policy[0] == 0x7c)
				+ "          | " + Boolean.toString(policy[1] == 0x10) + "\n";
		result += "Virtual Contact Interface: " + Boolean.toString(isVirtualContactInterface()) + "\n";
		result += "On Card Comparison: " + Boolean.toString(
				policy[0] == 0x50 ||
						policy[0] == 0x58 ||
						policy[0] == 0x5c ||
						policy[0] == 0x70 ||
						policy[0] == 0x78 ||
						policy[0] == 0x7c)
				+ "\n";
		result += "Pairing Code: " + Boolean.toString(isPairingCode()) + "\n";
		return result;
	}

	public PinUsagePolicy(byte[] data) {
		// Any length other than 2 is refused; a null array fails here with a NullPointerException.
		// The array reference itself is kept, so later writes to the caller's array change this
		// policy.
		if (data.length != 2) {
			throw new IllegalArgumentException("Wrong Input Data Size: "
					+ data.length + " instead of 2");
		}
		this.policy = data;
	}

	public boolean isPairingCode() {
		// Masks the low nibble instead of listing values: 0x48 gives 0x08 and true, while 0x4c
		// gives 0x0c and false.
		return (policy[0] & 0x0f) == (0x08);
	}

	public boolean isVirtualContactInterface() {
		// Each listed value has bit 0x08 set, so for example 0x40 reports false.
		return policy[0] == 0x48
				|| policy[0] == 0x4c
				|| policy[0] == 0x58
				|| policy[0] == 0x5c
				|| policy[0] == 0x68
				|| policy[0] == 0x6c
				|| policy[0] == 0x78
				|| policy[0] == 0x7c;
	}
}

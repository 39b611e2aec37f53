/*
 * Gives a BER bit string its own type name; encoding and decoding come from BerBitString.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class KeyUsageFlags extends BerBitString {

	public KeyUsageFlags() {
	}

}

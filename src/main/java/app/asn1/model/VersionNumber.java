/*
 * Gives a BER integer its own type name; encoding and decoding come from BerInteger.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

public class VersionNumber extends BerInteger {

	public VersionNumber() {
	}

}

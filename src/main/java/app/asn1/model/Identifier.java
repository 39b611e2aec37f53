package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerOctetString;

/**
 * Identifier ::= OCTET STRING.
 */
public class Identifier extends BerOctetString {

	public Identifier() {
	}

}

package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerOctetString;

/**
 * A plain OCTET STRING.
 */
public class OctetStringValue extends BerOctetString {

	public OctetStringValue() {
	}

}

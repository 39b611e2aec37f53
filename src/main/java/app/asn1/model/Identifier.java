package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerOctetString;

/**
 * Named OCTET STRING type with no behaviour beyond BerOctetString.
 */
public class Identifier extends BerOctetString {
}

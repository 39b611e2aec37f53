/*
 * A BER bit string type that adds nothing to BerBitString.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class BioFlags extends BerBitString {
}

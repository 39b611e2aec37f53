/*
 * A distinct BerBitString subtype that adds no fields or behaviour.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class ProtectionFlags extends BerBitString {

}

/*
 * Declares a subclass of the jasn1 BER bit string type that adds no members of its own.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class BitStringValue extends BerBitString {

}

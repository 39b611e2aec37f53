/*
 * Names a BIT STRING type whose coding all comes from BerBitString.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class BitStringFlags extends BerBitString {

}

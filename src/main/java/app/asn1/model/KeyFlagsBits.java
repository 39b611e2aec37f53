/*
 * A BER BIT STRING that adds nothing to the inherited behaviour.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

public class KeyFlagsBits extends BerBitString {

}

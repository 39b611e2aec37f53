/*
 * A BER INTEGER that adds nothing to the inherited behaviour.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

public class KeyIndexInteger extends BerInteger {

}

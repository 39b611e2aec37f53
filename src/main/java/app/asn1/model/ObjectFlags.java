/*
 * Gives BerBitString a distinct type name, adding no behavior of its own.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

/**
 * Common object flags: a plain BIT STRING (private, modifiable).
 */
public class ObjectFlags extends BerBitString {

	public ObjectFlags() {
	}

}

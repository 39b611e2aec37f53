/*
 * Adds nothing to BerBitString beyond a public no-argument constructor.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerBitString;

/**
 * Token flags: a plain BIT STRING (readOnly, loginRequired, prnGeneration, eidCompliant).
 */
public class CardFlags extends BerBitString {

	public CardFlags() {
	}

}

/*
 * Adds nothing to BerUTF8String, so every bit of its BER encoding and decoding is inherited.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.string.BerUTF8String;

/**
 * Label ::= UTF8String.
 */
public class Utf8StringValue extends BerUTF8String {

	public Utf8StringValue() {
	}

}

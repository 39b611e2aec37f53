/*
 * A bit string type that adds no behaviour to BerBitString and inherits its encoding and decoding.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class SignatureBitString extends BerBitString {

	public SignatureBitString() {
		super();
	}

}

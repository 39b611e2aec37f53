package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING type for object flags.
 */
public final class ObjectFlags extends BerBitString {

	public ObjectFlags() {

	}

	public ObjectFlags(byte[] bitString, int unusedBits) {
		// The unusedBits argument is ignored, and 2 is always passed to the superclass.
		super(bitString, 2);

	}

}

package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING type for object flags.
 */
public final class ObjectFlags extends BerBitString {

	public ObjectFlags() {

	}

	public ObjectFlags(byte[] bitString, int numBits) {
		// The second argument is the number of bits, as BerBitString takes it (the callers pass 2
		// for the two flags private and modifiable).
		super(bitString, numBits);

	}

}

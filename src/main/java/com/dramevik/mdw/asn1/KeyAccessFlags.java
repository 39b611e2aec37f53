/*
 * A BIT STRING type that adds only two constructors, both passing straight to BerBitString.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING with no behavior beyond BerBitString.
 */
public final class KeyAccessFlags extends BerBitString {

    public KeyAccessFlags() {
        super();
    }
    
    public KeyAccessFlags(byte[] value, int unusedBits) {
        super(value, unusedBits);
    }
}

/*
 * Names a BIT STRING type whose constructors pass their arguments straight to BerBitString.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING type that only passes the bytes and the unused-bit count on to BerBitString.
 */
public final class AccessMode extends BerBitString {

    public AccessMode() {
        super();
    }

    public AccessMode(byte[] val, int unusedBits) {
        super(val, unusedBits);
    }

}

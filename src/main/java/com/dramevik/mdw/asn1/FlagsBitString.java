/*
 * Extends BerBitString without adding behaviour, and both constructors pass their arguments
 * straight to the superclass.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

public final class FlagsBitString extends BerBitString {
    
    public FlagsBitString() {
        super();
    }
    
    public FlagsBitString(byte[] value, int unusedBits) {
        super(value, unusedBits);
    }

}

package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerBitString;

/**
 * BIT STRING with no behavior beyond BerBitString.
 */
public final class BitStringValue3 extends BerBitString {

    public BitStringValue3() {
        super();
    }
    
    public BitStringValue3(byte[] value, int unusedBits) {
        super(value, unusedBits);
    }
}

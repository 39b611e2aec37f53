/*
 * Extends BerInteger unchanged, and its constructors forward either nothing or a long value.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class IntegerValue3 extends BerInteger {
    
    public IntegerValue3() {
        super();
    }
    
    public IntegerValue3(long value) {
        super(value);
    }
}

/*
 * Extends BerUTF8String unchanged, and its constructors forward to it, optionally passing raw
 * bytes.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.string.BerUTF8String;

public final class UTF8Text extends BerUTF8String {
  
    public UTF8Text() {
        super();
    }
    
    public UTF8Text(byte[] value) {
        super(value);
    }
}

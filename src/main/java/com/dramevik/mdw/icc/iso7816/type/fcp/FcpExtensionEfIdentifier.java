/*
 * Holds a two-byte value under tag 0x87, built from an int or decoded from a buffer slice by the
 * ImplicitShort superclass.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class FcpExtensionEfIdentifier extends ImplicitShort {

    private static Tag TAG = new Tag(0x87);

    public FcpExtensionEfIdentifier(int value) {
        super(TAG, value);
    }

    public FcpExtensionEfIdentifier(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

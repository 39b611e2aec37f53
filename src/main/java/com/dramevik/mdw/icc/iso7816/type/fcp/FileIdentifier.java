/*
 * Holds a two-byte file identifier under tag 0x83, built from an int or decoded from a buffer
 * slice by ImplicitShort.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class FileIdentifier extends ImplicitShort {

    public static final Tag TAG = new Tag(0x83);

    static {
        new FileIdentifier(0x3f00);
        new FileIdentifier(0x3fff);
        new FileIdentifier(0x0000);
    }

    /**
     * This constructor adds no check of its own; EfIdentifier tests specific values after calling
     * it.
     */
    public FileIdentifier(int value) {
        super(TAG, value);
    }

    public FileIdentifier(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

/*
 * File reference element with tag 0x51, the tag FcpTemplate maps to this class, built from a
 * numeric FID or from an encoded value range.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

public class FileReference extends ImplicitFileReference {

    public static final BerTag TAG = new BerTag(0x51);

    public FileReference(int fid) {
        super(TAG, fid);
    }

    public FileReference(byte[] buffer, int valueOffset, int valueLength) {
        super(TAG, buffer, valueOffset, valueLength);
    }
}

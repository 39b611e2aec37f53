package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitShort;

/**
 * Two-byte value under tag 0x87, carrying the FID of the EF that holds the FCP extension.
 */
public class FcpExtensionEfIdentifier extends ImplicitShort {
    public FcpExtensionEfIdentifier(int value){
        super(TAG, value);
    }

    public FcpExtensionEfIdentifier(byte[] bytes, int offset, int length) {
        super(TAG, bytes, offset, length);
    }

    public static final BerTag TAG = new BerTag(0x87);
}

/*
 * Wraps nonce bytes as an implicitly tagged octet string under tag 0x81, the same tag value that
 * Challenge uses.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class DynAuthNonce extends ImplicitOctetString {

    private static Tag TAG = new Tag(0x81);

    public DynAuthNonce(byte[] rPid) {
        super(TAG, rPid);
    }

    public DynAuthNonce(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }
}

/*
 * Builds a constructed sequence tagged 0xA0 from an identity (tag 0x80) and a nonce (tag 0x81),
 * from any element array, or by decoding a buffer slice.
 */
package com.dramevik.mdw.icc.iso7816.type.dynauth;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class IdentificationTemplate extends ImplicitConstructedSequence {

    public static final Tag TAG = new Tag(0xA0);

    /**
     * Puts the identity first and the nonce second in the sequence.
     */
    public IdentificationTemplate(DynAuthIdentity dynAuthIdentity, DynAuthNonce dynAuthNonce) {
        super(TAG, new DataElement[]{dynAuthIdentity, dynAuthNonce});
    }

    public IdentificationTemplate(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }

    public IdentificationTemplate(DataElement[] elements) {
        super(TAG, elements);
    }

}

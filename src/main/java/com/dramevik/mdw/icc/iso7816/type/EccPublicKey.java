/*
 * Wraps an ECC public key as an octet string under tag 0x86, either from raw key bytes or decoded
 * from a slice of a buffer.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class EccPublicKey extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x86);
    
    public EccPublicKey(byte[] key) {
        super(tag, key);
    }
    
    public EccPublicKey(byte[] b, int o, int l) {
        super(tag, b, o, l);
    }
}

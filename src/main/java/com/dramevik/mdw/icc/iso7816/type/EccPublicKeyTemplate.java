/*
 * Holds a single ECC public key inside a public key template. Its decoder maps tag 0x86 to
 * EccPublicKey, and getPublicKey fetches that child through the mandatory lookup.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.HashMap;
import java.util.Map;

public class EccPublicKeyTemplate extends PublicKeyTemplate {
    private static ElementDecoder tagMap;

    static {
        Map map = new HashMap<>();
        // This literal 0x86 equals EccPublicKey.tag, so a change to one must be matched in the
        // other.
        map.put(new Tag(0x86), EccPublicKey.class);
        tagMap = new MapElementDecoder(map);
    }

    public EccPublicKeyTemplate(EccPublicKey publicKey) {
        super(new DataElement[]{publicKey});
    }
    
    public EccPublicKeyTemplate(byte[] b, int o, int l) {
        super(b, o, l);
    }
    
    @Override
    protected final ElementDecoder getElementFactory() {
        return tagMap;
    }
    
    public EccPublicKey getPublicKey() {
        return getMandatoryElement(EccPublicKey.class);
    }
}

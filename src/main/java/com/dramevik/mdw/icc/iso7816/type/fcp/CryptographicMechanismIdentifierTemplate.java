/*
 * Defines the constructed template tagged 0xAC, holding one cryptographic mechanism reference
 * followed by object identifiers. A static map from tag to class backs the decoder that the
 * Template superclass obtains through getElementFactory. onValidated then enforces the element
 * order.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;
import com.dramevik.mdw.icc.iso7816.type.sm.crt.CryptographicMechanismReference;

import java.util.HashMap;
import java.util.Map;

public class CryptographicMechanismIdentifierTemplate extends Template {

    public static final Tag TAG = new Tag(0xac);

    /**
     * Shared by all instances and filled once in the static block, before any constructor can run.
     */
    private static ElementDecoder decoder;
    
    static {
        Map<Tag, Class<? extends DataElement>> map = new HashMap<Tag, Class<? extends DataElement>>();
        map.put(CryptographicMechanismReference.tag, CryptographicMechanismReference.class);
        map.put(Oid.TAG, Oid.class);
        decoder = new MapElementDecoder(map);
    }

    public CryptographicMechanismIdentifierTemplate(CryptographicMechanismReference ref, Oid oid) {
        super(TAG, ref, oid);
    }

    public CryptographicMechanismIdentifierTemplate(byte[] buffer, int offset, int length) {
        super(TAG, buffer, offset, length);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return decoder;
    }

    @Override
    protected final void onValidated() {
        // Compares exact classes with equals, so subclasses are rejected. The first element must
        // be a CryptographicMechanismReference and every later one an Oid, so a lone reference
        // passes.
        if (!this.elements.get(0).getClass().equals(CryptographicMechanismReference.class)) {
            throw new RuntimeException("reference");
        }

        for (DataElement element : this.elements.subList(1, this.elements.size())) {
            if (!element.getClass().equals(Oid.class)) {
                throw new RuntimeException("oid");
            }
        }
    }
}

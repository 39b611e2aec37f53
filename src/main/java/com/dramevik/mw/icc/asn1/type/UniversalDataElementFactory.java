/*
 * Factory for ASN.1 universal types. It maps each tag to the element class listed in the static
 * block and passes that map, together with ImplicitOctetString and ImplicitConstructedSequence, to
 * MapDataElementFactory.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.HashMap;
import java.util.Map;

public class UniversalDataElementFactory extends MapDataElementFactory {
    /**
     * One static map shared by every instance; the reference is public, so an entry added anywhere
     * is seen by all of them.
     */
    final public static Map<BerTag, Class<? extends DataElement>> asn1Map = new HashMap<>();
    static {
        asn1Map.put(Asn1Integer.TAG, Asn1Integer.class);
        asn1Map.put(OctetString.TAG, OctetString.class);
        asn1Map.put(BitString.TAG, BitString.class);
        asn1Map.put(Null.TAG, Null.class);
        asn1Map.put(Oid.TAG, Oid.class);
        asn1Map.put(ConstructedSequence.TAG, ConstructedSequence.class);
        asn1Map.put(ConstructedSet.TAG, ConstructedSet.class);
        asn1Map.put(UTF8String.TAG, UTF8String.class);
        asn1Map.put(Enumerated.TAG, Enumerated.class);
    }

    public UniversalDataElementFactory() {
        super(asn1Map, ImplicitOctetString.class, ImplicitConstructedSequence.class);
    }
    
}

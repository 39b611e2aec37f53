/*
 * Builds one map from universal tags to element classes and hands it to MapElementDecoder.
 * ImplicitOctetString is the fallback for unmapped primitive tags, and ImplicitConstructedSequence
 * is the fallback for unmapped constructed tags.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.HashMap;
import java.util.Map;

/** Default decoder. */
public final class DefaultElementDecoder extends MapElementDecoder {
  /**
   * This map is static and filled once when the class loads, and every instance receives this same
   * map.
   */
  private static Map<Tag, Class<? extends DataElement>> registry = new HashMap<>();

  static {
    registry.put(Asn1Integer.TAG, Asn1Integer.class);

    registry.put(OctetString.TAG, OctetString.class);
    registry.put(BitString.TAG, BitString.class);
    registry.put(Null.TAG, Null.class);
    registry.put(Oid.TAG, Oid.class);

    registry.put(ConstructedSequence.TAG, ConstructedSequence.class);
    registry.put(ConstructedSet.TAG, ConstructedSet.class);

    registry.put(UTF8String.TAG, UTF8String.class);
    registry.put(Enumerated.TAG, Enumerated.class);
  }

  public DefaultElementDecoder() {
    super(registry, ImplicitOctetString.class, ImplicitConstructedSequence.class);
  }
}

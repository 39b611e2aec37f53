package com.dramevik.mdw.icc.asn1.type;

import java.util.Map;
import java.util.Set;

/**
 * Helper to decode ASN structure, based on a map from tags to element classes, with optional
 * fallback classes for unmapped tags.
 */
public class MapElementDecoder extends ElementDecoder {

  private Map<Tag, Class<? extends DataElement>> tagMap;
  private Class<? extends DataElement> primitiveClass;
  private Class<? extends DataElement> constructedClass;

  /**
   * Decoder map, no fallback classes.
   *
   * @param map Simple map
   */
  public MapElementDecoder(final Map<Tag, Class<? extends DataElement>> map) {
    this.tagMap = map;
    this.primitiveClass = null;
    this.constructedClass = null;
  }

  /**
   * Decoder map, with fallback classes for unmapped tags.
   *
   * @param map Decoder to map
   * @param primitiveClass Class used for unmapped primitive tags
   * @param constructedClass Class used for unmapped constructed tags
   */
  public MapElementDecoder(
      final Map<Tag, Class<? extends DataElement>> map,
      final Class<? extends DataElement> primitiveClass,
      final Class<? extends DataElement> constructedClass) {
    this.tagMap = map;
    this.primitiveClass = primitiveClass;
    this.constructedClass = constructedClass;
  }

  /**
   * Mapped class for a tag.
   *
   * @param tag The tag
   * @return The classForTag
   */
  @Override
  public final Class<? extends DataElement> classForTag(final Tag tag) {
    // Map lookups rely on Tag equality by value, so any Tag with the same bytes matches.
    Class<? extends DataElement> cl = this.tagMap.get(tag);
    // Unmapped tags go to the fallback class for their form, and stay null when no fallback is
    // set.
    if (cl == null) {
      if (tag.isConstructed()) {
        cl = this.constructedClass;
      } else {
        cl = this.primitiveClass;
      }
    }
    return cl;
  }

  /**
   * Set of assigned tags.
   *
   * @return known tags
   */
  @Override
  public final Set<Tag> getKnownTags() {
    // The map's key set is returned directly, so changing it changes the map.
    return this.tagMap.keySet();
  }
}

/*
 * Adds only a fixed outer tag and a two-entry decoder to the base Template, using the same child
 * mapping as the facial image template.
 */
package com.dramevik.mdw.data.nist.template;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the 0x5FC103 object with tags 0xBC and 0xFE mapped; it offers no getters, so callers use
 * the base Template accessors.
 */
public class CardholderFingerprintsTemplate extends Template {

  /**
   * Passed to super on each construction; this class adds no check of its own.
   */
  private final static Tag tag = new Tag(0x5FC103);
  /**
   * Set once in the static block before any instance exists and shared by all of them.
   */
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0xBC), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public CardholderFingerprintsTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
}

/*
 * Decodes the 0x5FC106 template, reading children 0xBA, 0xBB and 0xFE as octet strings. No getters
 * are defined, so callers reach the children only through base Template methods.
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

public class SecurityObjectTemplate extends Template {

  private final static Tag tag = new Tag(0x5FC106);
  /**
   * Assigned once in the static block and shared across all instances.
   */
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0xBA), ImplicitOctetString.class);
    map.put(new Tag(0xBB), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public SecurityObjectTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
}

/*
 * Decodes the template under outer tag 0x7E. Its two children, 0x4F and 0x5F2F, are read as octet
 * strings and returned as raw value bytes, one getter each.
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

public class DiscoveryObjectTemplate extends Template {
  /**
   * A one-byte outer tag, unlike the 0x5FC1xx tags used by most sibling templates.
   */
  private final static Tag tag = new Tag(0x7E);
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0x4F), ImplicitOctetString.class);
    map.put(new Tag(0x5F2F), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public DiscoveryObjectTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * Both getters use the mandatory lookup and return getBerValue() bytes, not element objects.
   */
  public byte[] getPINUsagePolicy() {
    return getMandatoryElement(new Tag(0x5F2F)).getBerValue();
  }
  
  public byte[] getPIVCardApplicationAID() {
    return getMandatoryElement(new Tag(0x4F)).getBerValue();
  }
}

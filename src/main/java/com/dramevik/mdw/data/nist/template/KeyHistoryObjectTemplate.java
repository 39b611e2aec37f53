/*
 * Decodes the 0x5FC10C template with four children read as octet strings. Three getters return the
 * 0xC1, 0xC2 and 0xF3 elements; 0xFE has no getter.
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

public class KeyHistoryObjectTemplate extends Template {

  private final static Tag tag = new Tag(0x5FC10C);
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    // Lowercase and uppercase hex literals give the same int, so 0xc2 here and 0xC2 in the getter
    // name the same tag.
    map.put(new Tag(0xc1), ImplicitOctetString.class);
    map.put(new Tag(0xc2), ImplicitOctetString.class);
    map.put(new Tag(0xF3), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public KeyHistoryObjectTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * Returns the element, not a number; callers decode the count from its value bytes.
   */
  public ImplicitOctetString getNbKeysWithOffCardCerts() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0xC2));
  }
  
  public ImplicitOctetString getNbKeysWithOnCardCerts() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0xc1));
  }
  
  /**
   * Read with the mandatory lookup, like the two count getters.
   */
  public ImplicitOctetString getOffCardCertUrl() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0xF3));
  }
}

/*
 * Decodes a template whose outer tag is 0x30, reading children 0x04 and 0x30 as octet strings and
 * returning them as element objects.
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

public class KeyHistoryFileContentTemplate extends Template {

  /**
   * Same value as the child tag read by getCertificate. The outer one goes to super, while the
   * child one is used in the map and in the lookup.
   */
  private final static Tag tag = new Tag(0x30);
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0x04), ImplicitOctetString.class);
    map.put(new Tag(0x30), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public KeyHistoryFileContentTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * The cast depends on 0x30 mapping to ImplicitOctetString in the static block.
   */
  public ImplicitOctetString getCertificate() {
    return  (ImplicitOctetString) getMandatoryElement(new Tag(0x30));
  }
  
  /**
   * Returns the 0x04 element itself; callers read its bytes.
   */
  public ImplicitOctetString getKeyReference() {
    return  (ImplicitOctetString) getMandatoryElement(new Tag(0x04));
  }

}

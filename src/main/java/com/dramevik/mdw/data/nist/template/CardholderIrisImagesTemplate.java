/*
 * Decodes a template whose outer tag comes from PivDataObject.CARDHOLDER_IRIS_IMAGES rather than a
 * local constant. Children 0xBC and 0xFE are read as octet strings, and no getters are added.
 */
package com.dramevik.mdw.data.nist.template;

import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class CardholderIrisImagesTemplate extends Template {

  /**
   * Shared by all instances and set once in the static block.
   */
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0xBC), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public CardholderIrisImagesTemplate(byte[] tlv, int start, int len) {
    // Unlike the sibling templates, this class stores no tag of its own, so changing that enum
    // entry changes what is passed to super.
    super(PivDataObject.CARDHOLDER_IRIS_IMAGES.tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
}

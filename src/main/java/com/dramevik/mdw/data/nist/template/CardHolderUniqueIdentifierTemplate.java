/*
 * Decodes the 0x5FC102 template with eight child tags read as octet strings. Six getters return
 * the child elements themselves rather than their bytes, leaving value extraction to the caller.
 * Tags 0xEE and 0xFE are mapped but have no getter.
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

public class CardHolderUniqueIdentifierTemplate extends Template {

  private final static Tag tag = new Tag(0x5FC102);
  private static ElementDecoder elementTypes;
  
  static {
    // Each cast in the getters below depends on its tag mapping to ImplicitOctetString here.
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0xEE), ImplicitOctetString.class);
    map.put(new Tag(0x30), ImplicitOctetString.class);
    map.put(new Tag(0x32), ImplicitOctetString.class);
    map.put(new Tag(0x33), ImplicitOctetString.class);
    map.put(new Tag(0x34), ImplicitOctetString.class);
    map.put(new Tag(0x35), ImplicitOctetString.class);
    map.put(new Tag(0x3E), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public CardHolderUniqueIdentifierTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * Returns the element object, not getBerValue(), so callers read the bytes themselves. The
   * getters appear in name order, not tag order.
   */
  public ImplicitOctetString getDUNS() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x33));
  }
  
  public ImplicitOctetString getExpirationDate() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x35));
  }
  
  /**
   * Reads 0x30 through the mandatory lookup, the same as the other five getters.
   */
  public ImplicitOctetString getFASCN() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x30));
  }
  
  public ImplicitOctetString getGUID() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x34));
  }

  public ImplicitOctetString getIssuerAsymmetricSignature() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x3E));
  }

  public ImplicitOctetString getOrganizationIdentifier() {
    return  (ImplicitOctetString) getMandatoryElement(new Tag(0x32));
  }

}

/*
 * Decodes the 0x5FC122 template, reading children 0x70, 0x71, 0x7F21 and 0xFE as octet strings,
 * and adds no getters.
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

public class SecureMessagingCertificateSignerTemplate extends Template {

  /**
   * Passed to super for every instance; shared and never reassigned.
   */
  private final static Tag tag = new Tag(0x5FC122);
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    // 0x70, 0x71 and 0xFE are also mapped by CertificateTemplate, but this class does no
    // decompression or X.509 parsing.
    map.put(new Tag(0x70), ImplicitOctetString.class);
    map.put(new Tag(0x71), ImplicitOctetString.class);
    map.put(new Tag(0x7F21), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public SecureMessagingCertificateSignerTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
}

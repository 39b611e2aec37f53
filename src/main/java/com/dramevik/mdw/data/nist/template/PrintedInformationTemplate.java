/*
 * Decodes the 0x5FC109 template with nine octet-string children and builds child bytes from five
 * strings. encode writes seven children and no outer tag, and only two read getters exist.
 */
package com.dramevik.mdw.data.nist.template;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.HashMap;
import java.util.Map;

public class PrintedInformationTemplate extends Template {

  private final static Tag tag = new Tag(0x5FC109);
  private static ElementDecoder elementTypes;
  
  static {
    // Tags 0x03 and 0x06 are decoded when present, but encode never writes them.
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0x01), ImplicitOctetString.class);
    map.put(new Tag(0x02), ImplicitOctetString.class);
    map.put(new Tag(0x04), ImplicitOctetString.class);
    map.put(new Tag(0x03), ImplicitOctetString.class);
    map.put(new Tag(0x05), ImplicitOctetString.class);
    map.put(new Tag(0x06), ImplicitOctetString.class);
    map.put(new Tag(0x07), ImplicitOctetString.class);
    map.put(new Tag(0x08), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public PrintedInformationTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }
  
  /**
   * "%1$-20s" left-justifies name, affiliation and agency code and pads them with spaces to at
   * least 20 characters, but never cuts them. "Doe" becomes 20 bytes, while a 25-character name
   * stays 25. Expiration date and serial number go in unpadded, and all bytes use the platform
   * default charset. agencyCode fills both 0x07 and 0x08. A null padded argument becomes "null"
   * plus spaces, while a null expirationDate or serialNumber throws NullPointerException.
   */
  public static byte[] encode(String name, String orgAffiliation, String agencyCode, String serialNumber, String expirationDate) {
    return ByteUtils.concatAll(
        CrtTemplate.encodeTlvValue((byte)0x01, String.format("%1$-20s", name).getBytes()),
        CrtTemplate.encodeTlvValue((byte)0x02, String.format("%1$-20s", orgAffiliation).getBytes()),
        CrtTemplate.encodeTlvValue((byte)0x04, expirationDate.getBytes()),
        CrtTemplate.encodeTlvValue((byte)0x05, serialNumber.getBytes()),
        CrtTemplate.encodeTlvValue((byte)0x07, String.format("%1$-20s", agencyCode).getBytes()),
        CrtTemplate.encodeTlvValue((byte)0x08, String.format("%1$-20s", agencyCode).getBytes()),
        CrtTemplate.encodeTag((byte)0xFE));
  }
  
  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * Returns the 0x05 element, which encode fills from serialNumber; only 0x05 and 0x01 have
   * getters here.
   */
  public ImplicitOctetString getAgencyCardSerialNumber() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x05));
  }

  /**
   * The 0x01 value keeps any trailing spaces added by the 20-character padding in encode.
   */
  public ImplicitOctetString getEmployeeName() {
    return (ImplicitOctetString) getMandatoryElement(new Tag(0x01));
  }
}

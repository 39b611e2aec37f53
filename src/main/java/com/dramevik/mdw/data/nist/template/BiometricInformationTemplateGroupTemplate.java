/*
 * Wraps a template under the fixed outer tag 0x7F61 and decodes its children 0x02 and 0x7F60 as
 * octet strings. Callers get every 0x7F60 child as a list, and the single 0x02 child as raw value
 * bytes.
 */
package com.dramevik.mdw.data.nist.template;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiometricInformationTemplateGroupTemplate extends Template {

  private final static Tag tag = new Tag(0x7F61);
  private static ElementDecoder elementTypes;
  
  static {
    // Both child tags map to ImplicitOctetString, and the cast in the list getter depends on that.
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0x02), ImplicitOctetString.class);
    map.put(new Tag(0x7F60), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public BiometricInformationTemplateGroupTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  /**
   * Walks every decoded child and keeps each one tagged 0x7F60, so repeats are all kept. If there
   * are none, the result is an empty list, never null.
   */
  public List<ImplicitOctetString> getBiometricInformationTemplateFingerList() {
    List<ImplicitOctetString> ret = new ArrayList<>();
    for (DataElement element : getDataElements()) {
      if (element.getTag().equals(new Tag(0x7F60))) {
        ret.add((ImplicitOctetString) element);
      }
    }
    return ret;
  }
  
  /**
   * Returns the undecoded value bytes, so a count stored as one byte comes back as {0x02}, not as
   * an int.
   */
  public byte[] getNumberOfFingers() {
    return getMandatoryElement(new Tag(0x02)).getBerValue();
  }
}

/*
 * Decodes the 0x5FC107 template, registering fifteen child tags as octet strings, and has one
 * getter per tag that returns that child's value bytes. No getter caches anything: each call
 * builds a fresh Tag and goes through the mandatory lookup. Keep the map and the getters in step
 * when adding a tag.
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

public class CardCapabilityContainerTemplate extends Template {

  /**
   * Handed to the base constructor for every instance; shared and never reassigned.
   */
  private final static Tag tag = new Tag(0x5FC107);
  /**
   * Built once in the static block before any instance exists and shared by all of them; it is not
   * final, but nothing else assigns it.
   */
  private static ElementDecoder elementTypes;
  
  static {
    // Every entry maps to ImplicitOctetString. Tags 0xF8 and 0xF9 are not listed, so the run jumps
    // from 0xF7 to 0xFA, followed by 0xE3, 0xB4 and 0xFE.
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0xF0), ImplicitOctetString.class);
    map.put(new Tag(0xF1), ImplicitOctetString.class);
    map.put(new Tag(0xF2), ImplicitOctetString.class);
    map.put(new Tag(0xF3), ImplicitOctetString.class);
    map.put(new Tag(0xF4), ImplicitOctetString.class);
    map.put(new Tag(0xF5), ImplicitOctetString.class);
    map.put(new Tag(0xF6), ImplicitOctetString.class);
    map.put(new Tag(0xF7), ImplicitOctetString.class);
    map.put(new Tag(0xFA), ImplicitOctetString.class);
    map.put(new Tag(0xFB), ImplicitOctetString.class);
    map.put(new Tag(0xFC), ImplicitOctetString.class);
    map.put(new Tag(0xFD), ImplicitOctetString.class);
    map.put(new Tag(0xE3), ImplicitOctetString.class);
    map.put(new Tag(0xB4), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public CardCapabilityContainerTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }

  /**
   * The getters are listed by name, not by tag order; this one reads 0xF6. Each getter returns
   * getBerValue() of its child rather than the element object.
   */
  public byte[] getAccessControlRuleTable() {
    return getMandatoryElement(new Tag(0xF6)).getBerValue();
  }

  public byte[] getApplicationsCardURL() {
    return getMandatoryElement(new Tag(0xF3)).getBerValue();
  }

  public byte[] getCapabilityContainerVersionNumber() {
    return getMandatoryElement(new Tag(0xF1)).getBerValue();
  }
  
  public byte[] getCapabilityGrammarVersionNumber() {
    return getMandatoryElement(new Tag(0xF2)).getBerValue();
  }
  
  public byte[] getCapabilityTuples() {
    return getMandatoryElement(new Tag(0xFB)).getBerValue();
  }
  
  public byte[] getCardAPDU() {
    return getMandatoryElement(new Tag(0xF7)).getBerValue();
  }
  
  public byte[] getCardIdentifier() {
    return getMandatoryElement(new Tag(0xF0)).getBerValue();
  }
  
  /**
   * 0xFE goes through the same mandatory lookup as every other field here.
   */
  public byte[] getErrorDetectionCode() {
    return getMandatoryElement(new Tag(0xFE)).getBerValue();
  }
  
  public byte[] getExtendedApplicationCardURL() {
    return getMandatoryElement(new Tag(0xE3)).getBerValue();
  }
  
  /**
   * Reads 0xFD; like the other getters it holds no state between calls.
   */
  public byte[] getNextCCC() {
    return getMandatoryElement(new Tag(0xFD)).getBerValue();
  }

  public byte[] getPKCS15() {
    return getMandatoryElement(new Tag(0xF4)).getBerValue();
  }
  
  public byte[] getRedirectionTag() {
    return getMandatoryElement(new Tag(0xFA)).getBerValue();
  }
  
  public byte[] getRegisteredDataModelNumber() {
    return getMandatoryElement(new Tag(0xF5)).getBerValue();
  }
  
  public byte[] getSecurityObjectBuffer() {
    return getMandatoryElement(new Tag(0xB4)).getBerValue();
  }
  
  public byte[] getStatusTuples() {
    return getMandatoryElement(new Tag(0xFC)).getBerValue();
  }
}

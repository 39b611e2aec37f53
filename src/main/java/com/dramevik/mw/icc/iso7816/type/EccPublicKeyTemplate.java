/*
 * Public key template that carries one elliptic-curve key. The static factory maps tag 0x86 to
 * EccPublicKey, so decoding yields that class, and getPublicKey requires the key to be present.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;

import java.util.HashMap;
import java.util.Map;

public class EccPublicKeyTemplate extends PublicKeyTemplate {

  public static DataElementFactory elementFactory;

  static {
    Map<BerTag, Class<? extends DataElement>> map =
        new HashMap<BerTag, Class<? extends DataElement>>();
    map.put(new BerTag(0x86), EccPublicKey.class);
    elementFactory = new MapDataElementFactory(map);
  }

  /**
   * Wraps the single key in a one-element array for PublicKeyTemplate.
   */
  public EccPublicKeyTemplate(EccPublicKey publicKey) {
    super(new DataElement[] {publicKey});
  }

  public EccPublicKeyTemplate(byte[] bytes, int offset, int length) {
    super(bytes, offset, length);
  }

  @Override
  public DataElementFactory getElementFactory() { return elementFactory; }

  /**
   * Uses the mandatory lookup, unlike the optional getters of DynamicAuthenticationTemplate.
   */
  public EccPublicKey getPublicKey() { return getMandatoryElement(EccPublicKey.class); }
}

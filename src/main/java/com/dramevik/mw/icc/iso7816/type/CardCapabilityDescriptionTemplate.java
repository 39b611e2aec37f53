package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

/**
 * Constructed sequence under a fixed tag, built from given child elements or parsed from a byte
 * range; unlike the templates here, it declares no tag-to-class factory of its own.
 */
public class CardCapabilityDescriptionTemplate extends ImplicitConstructedSequence {

  public static final BerTag TAG = new BerTag(0x7F62);

  public CardCapabilityDescriptionTemplate(byte[] data, int pos, int len) {
    super(TAG, data, pos, len);
  }

  public CardCapabilityDescriptionTemplate(DataElement[] e) {
    super(TAG, e);
  }
}

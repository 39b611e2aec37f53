/*
 * Constructed sequence under BER tag 0x73 that holds any list of data elements; when decoding,
 * nested elements are resolved through Iso7816ElementFactory.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;

import java.util.List;

public class DiscretionaryTemplate extends ImplicitConstructedSequence {

  public static final BerTag TAG = new BerTag(0x73);

  public DiscretionaryTemplate(List<DataElement> elementList) { super(TAG, elementList); }

  public DiscretionaryTemplate(byte[] bytes, int offset, int length) {
    super(TAG, bytes, offset, length);
  }

  /**
   * Returns a new factory on every call rather than sharing one instance.
   */
  @Override
  public DataElementFactory getElementFactory() { return new Iso7816ElementFactory(); }
}

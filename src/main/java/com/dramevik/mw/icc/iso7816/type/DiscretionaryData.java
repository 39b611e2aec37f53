/*
 * Octet string value under BER tag 0x53, built from a whole array or from a slice given by offset
 * and length.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class DiscretionaryData extends ImplicitOctetString {

  public static final BerTag TAG = new BerTag(0x53);

  public DiscretionaryData(byte[] bytes) { super(TAG, bytes); }

  public DiscretionaryData(byte[] bytes, int offset, int length) {
    super(TAG, bytes, offset, length);
  }
}

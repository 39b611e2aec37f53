/*
 * Wraps ImplicitInteger with the universal INTEGER tag 2, so callers can build or parse integers
 * without supplying a tag.
 */
package com.dramevik.mw.icc.asn1.type;

import java.math.BigInteger;

// Public class:

public class Asn1Integer extends ImplicitInteger {

  public Asn1Integer(BigInteger number) {
    super(TAG, number);
  }

  public Asn1Integer(byte[] buf, int offset, int length) {
    super(TAG, buf, offset, length);
  }


  // Public constants:

  public static final BerTag TAG = new BerTag(2);

}

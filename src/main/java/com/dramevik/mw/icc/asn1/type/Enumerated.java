/*
 * Universal ENUMERATED with tag 10 over ImplicitEnumerated, taken from a whole buffer or from a
 * slice.
 */
package com.dramevik.mw.icc.asn1.type;

public class Enumerated extends ImplicitEnumerated {

  public Enumerated(byte[] buf) {
    super(TAG, buf);
  }

  public Enumerated(byte[] buf, int offset, int length) {
    super(TAG, buf, offset, length);
  }


  // Public constants:

  public final static BerTag TAG = new BerTag(10);

}

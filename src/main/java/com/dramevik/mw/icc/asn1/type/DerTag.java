/*
 * A BerTag that also requires the second octet of a two-octet tag to lie between 0x1F and 0x7F
 * before the usual BerTag checks run.
 */
package com.dramevik.mw.icc.asn1.type;

// Public class:

public class DerTag extends BerTag {

  public DerTag(int tag) {
    super(checkedMinimal(tag));
  }

  public static int checkedMinimal(int tag) {
    if (tag > 0xFF && tag <= 0xFFFF) {
      int lowByte = tag & 0xFF;
      if (lowByte < 0x1F || lowByte > 0x7F)
        throw new RuntimeException("invalid second byte");
    }
    return tag;
  }

}

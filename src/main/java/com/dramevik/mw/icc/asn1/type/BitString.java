/*
 * Universal BIT STRING with tag 3, built on ImplicitBitString, adding a test for a single bit.
 */
package com.dramevik.mw.icc.asn1.type;

// Public class:

public class BitString extends ImplicitBitString {

  public BitString(byte[] buf) {
    super(TAG, buf);
  }

  public BitString(byte[] buf, int offset, int length) {
    super(TAG, buf, offset, length);
  }


  // Public method:

  public boolean isBitSet(byte bitnum) {
    // Bits count from the most significant bit of the first data octet, so bit 9 tests mask 0x40
    // in the second octet. Bits past the end read as unset.
    int shift = 7 - bitnum%8;
    byte[] data = getBits();
    int need = 1 + bitnum/8;
    return need <= data.length && 0 != (data[need-1] & (byte)(1<<shift));
  }


  // Public constants:

  public static BerTag TAG = new BerTag(3);

}

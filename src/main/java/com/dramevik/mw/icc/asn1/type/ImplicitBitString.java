/*
 * BIT STRING content under a caller-chosen tag. It keeps the raw value octets, whose first octet
 * counts unused trailing bits and whose remaining octets hold the bits.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

// Public class:

public class ImplicitBitString extends DataElement {

  public ImplicitBitString(BerTag tag, byte[] buf) {
    this(tag, buf, 0, buf.length);
  }

  public ImplicitBitString(BerTag tag, byte[] buf, int offset, int length) {
    super(tag);
    // An empty value is rejected because the unused-bits octet is mandatory.
    if (length == 0)
      throw new RuntimeException("missing initial byte");
    data = new byte[length];
    ByteArrays.copy(buf, offset, data, 0, length);
    // Masking with 0x7F keeps the result non-negative, so only the values 8 to 127 fail the range
    // check below.
    unusedBitLength = 0x7F & data[0];
    if (unusedBitLength < 0 || unusedBitLength > 7)
      throw new RuntimeException("wrong range length");
  }


  // Abstract method implementation:

  @Override
  public int getBerValue(byte[] buf, int offset) {
    return ByteArrays.copy(data, 0, buf, offset, data.length);
  }

  @Override
  public int getBerValueLength() {
    return data.length;
  }


  // Public methods:

  public byte[] getBits() {
    byte[] buf = new byte[data.length-1];
    ByteArrays.copy(data, 1, buf, 0, buf.length);
    return buf;
  }

  public int getUnusedBitLength() {
    return unusedBitLength;
  }


  // Public variables:

  public byte[] data;
  public int unusedBitLength;
}

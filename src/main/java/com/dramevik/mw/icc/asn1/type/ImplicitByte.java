/*
 * A single unsigned octet from 0 to 255 under a caller-chosen tag, parsed from exactly one value
 * octet or built from an int.
 */
package com.dramevik.mw.icc.asn1.type;

// Public class:

public class ImplicitByte extends DataElement {

  public ImplicitByte(BerTag tag, byte[] buf, int offset, int length) {
    super(tag);
    if (length != 1)
      throw new RuntimeException("length");
    // Masking with 0xff stores octet 0x80 as 128 rather than -128.
    value = 0xff & buf[offset];
  }

  public ImplicitByte(BerTag tag, int value) {
    super(tag);
    if (value < 0 || value > 0xFF)
      throw new RuntimeException("range");
    this.value = value;
  }


  // Abstract method implementation:

  @Override
  public int getBerValue(byte[] buf, int offset) {
    // The cast keeps the low eight bits, which is exact because value stays within 0 to 255.
    buf[offset] = (byte) value;
    return offset + 1;
  }

  @Override
  public int getBerValueLength() {
    return 1;
  }


  // Public methods:

  public int getValue() {
    return value;
  }


  // Public variables:

  public int value;

}

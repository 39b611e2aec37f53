/*
 * Encodes and decodes BER definite-length octets for lengths 0 to 65535. Lengths up to 127 use the
 * one-octet short form, and larger lengths use the 0x81 or 0x82 long forms. An instance holds the
 * encoded octets in len. The static helpers read a length field directly from a buffer:
 * getLength(buf, offset) gives the field's size, and getValueLength then uses that size to decode
 * the value.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Arrays;

// Public class:

public class BerLength {

  public BerLength(int length) {
    if (length < 0 || length > 65535)
      throw new RuntimeException("range");
    // Example: 200 is above 127, so it becomes 81 C8, while 300 needs two value octets and becomes
    // 82 01 2C.
    if (length <= 127) {
      this.len = new byte[1];
      this.len[0] = (byte) length;
    }
    else if (length <= 255) {
      this.len = new byte[2];
      this.len[0] = (byte) (0x81);
      this.len[1] = (byte) (length);
    }
    else {
      this.len = new byte[3];
      this.len[0] = (byte) (0x82);
      this.len[1] = (byte) (length >> 8);
      this.len[2] = (byte) (length);
    }
  }

  public BerLength(byte[] buf, int offset, int length) {
    // Copies the octets as given, without checking that they form a valid length encoding.
    len = Arrays.copyOfRange(buf, offset, offset+length);
  }


  // Equals method:

  @Override
  public boolean equals(Object object) {
    return object != null && object instanceof BerLength &&
      Arrays.equals(len, ((BerLength) object).len);
  }


  // Hash code method:

  @Override
  public int hashCode() {
    return Arrays.hashCode(len);
  }


  // Public methods:

  public int getBytes(byte[] buf, int offset) {
    System.arraycopy(len, 0, buf, offset, len.length);
    return offset + len.length;
  }

  public byte[] getBytes() {
    byte[] buf = new byte[getLength()];
    getBytes(buf, 0);
    return buf;
  }

  public int getLength() {
    return len.length;
  }

  public static int getLength(int length) {
    if (length > 127 && length > 255 && length > 65535)
      throw new RuntimeException();
    return length <= 127 ? 1 : length <= 255 ? 2 : 3;
  }

  public static int getLength(byte[] buf, int offset) {
    if ((0xFF & buf[offset]) <= 0x7F)
      return 1;
    if ((0xFF & buf[offset]) == 0x81)
      return 2;
    if ((0xFF & buf[offset]) == 0x82)
      return 3;
    throw new RuntimeException();
  }

  public static int getValueLength(byte[] buf, int offset, int length) {
    // As a signed byte, buf[offset] >= 0 means the top bit is clear, which is the short form
    // holding the length itself.
    if (length == 1 && buf[offset] >= 0)
        return 0xFF & buf[offset];
    if (length == 2 && (0xFF & buf[offset]) == 0x81)
      return (0xFF & buf[offset + 1]);
    if (length == 3 && (0xFF & buf[offset]) == 0x82)
      return (0xFF & buf[offset + 1]) << 8 | (0xFF & buf[offset + 2]);
    throw new RuntimeException();
  }


  // Public variables:

  public byte[] len;

}

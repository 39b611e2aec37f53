/*
 * Holds a BER tag as one to three raw octets and converts among three forms: the octets, a
 * big-endian packed int, and the class, constructed flag and type number fields. A tag is built in
 * one of three ways: from a packed int checked by checkTag, from class, flag and number, or by
 * copying octets after getLength(buf, offset) has measured them. Equality compares the packed int
 * from getValue, while hashCode hashes the octets. compareTo orders tags by class, then puts
 * primitive before constructed, then orders by number.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Arrays;

// Public class:

public class BerTag implements Comparable<BerTag> {

  public BerTag(int tag) {
    BerTag.checkTag(tag);
    // Splits the int by magnitude, so 0x5F2A is above 0xFF and becomes the two octets 5F 2A.
    if (tag <= 0xFF)
      this.tag = new byte[] { (byte) (tag) };
    else if (tag <= 0xFFFF)
      this.tag = new byte[] { (byte) (tag >> 8), (byte) (tag) };
    else
      this.tag = new byte[] { (byte) (tag >> 16), (byte) (tag >> 8), (byte) (tag) };
  }

  public BerTag(int cls, boolean construct, int number) {
    if (0 != (cls & ~ASN1_CLS_MASK))
      throw new RuntimeException("invalid ASN.1 class");
    if (number < 0 || number >= 0x3FFF)
      throw new RuntimeException("invalid ASN.1 type number");
    // Numbers below 31 fit in the low five bits. Larger numbers set those bits to 0x1F and follow
    // with one or two number octets, so context class, constructed, number 200 gives BF 81 48.
    if (number < 0x1F)
      this.tag = new byte[] { (byte) (cls | (construct ? ASN1_CONS_MASK : 0x00) | number) };
    else if (number < 0x80)
      this.tag = new byte[] { (byte) (cls | (construct ? ASN1_CONS_MASK : 0x00) | 0x1F), (byte) (number) };
    else
      this.tag = new byte[] { (byte) (cls | (construct ? ASN1_CONS_MASK : 0x00) | 0x1F), (byte) (0x80 | number >> 7), (byte) (0x7F & number) };
  }

  public BerTag(byte[] buf, int offset, int length) {
    // Copies the octets unchecked, so callers size length with getLength(buf, offset).
    tag = Arrays.copyOfRange(buf, offset, offset+length);
  }


  // Comparable interface method:

  public int compareTo(BerTag other) {
    int diff = getAsn1Class() - other.getAsn1Class();
    if (diff != 0)
      return diff;
    if (isConstructed() != other.isConstructed())
      return isConstructed() ? 1 : -1;
    return getAsn1Number() - other.getAsn1Number();
  }


  // Equals method:

  @Override
  public boolean equals(Object object) {
    return object != null && object instanceof BerTag &&
      getValue() == ((BerTag) object).getValue();
  }


  // Hash code method:

  @Override
  public int hashCode() {
    return Arrays.hashCode(tag);
  }


  // toString method:

  public String toString() {
    switch (tag.length) {
      case 1: return String.format("%02x",     0xFF & tag[0]);
      case 2: return String.format("%02x%02x", 0xFF & tag[0], 0xFF & tag[1]);
      default: return String.format("%02x%02x%02x", 0xFF & tag[0], 0xFF & tag[1], 0xFF & tag[2]);
    }
  }


  // Public methods:

  public int getAsn1Class() {
    return ASN1_CLS_MASK & tag[0];
  }

  public int getAsn1Number() {
    // Uses the low five bits for a one-octet tag, otherwise the 7-bit groups after the first
    // octet. For BF 81 48 that is 1<<7 | 0x48 = 200.
    return tag.length == 1 ? (tag[0] & 0x1F) : tag.length == 2 ? (tag[1] & 0x7F) :
      (0x7F & tag[1]) << 7 | (0x7F & tag[2]);
  }

  public int getBytes(byte[] buf, int offset) {
    System.arraycopy(tag, 0, buf, offset, tag.length);
    return offset + tag.length;
  }

  /**
   * Pads the tag to minLength octets by forcing the 0x1F escape bits and re-encoding the number in
   * one or two octets. minLength must be at least the current size and at most 3.
   */
  public int getBytes(byte[] buf, int offset, int minLength) {
    if (minLength == tag.length)
      System.arraycopy(tag, 0, buf, offset, minLength);
    else if (minLength >= tag.length && minLength <= 3) {
      buf[offset] = (byte) (0x1F | tag[0]);
      int tagnum = getAsn1Number();
      if (minLength == 2)
        buf[offset+1] = (byte) (tagnum);
      else {
        buf[offset+1] = (byte) (0x80 | tagnum >> 7);
        buf[offset+2] = (byte) (0x7F & tagnum);
      }
    }
    else
      throw new RuntimeException("invalid range");
    return offset + minLength;
  }

  public byte[] getBytes() {
    return tag.clone();
  }

  public int getLength() {
    return tag.length;
  }

  public static int getLength(byte[] buf, int offset) {
    // Only 0x1F in the low five bits signals that number octets follow. A second octet with its
    // top bit set means a third follows, and that third must end the tag.
    if ((buf[offset] & 0x1F) != 0x1F)
      return 1;
    if ((0xFF & buf[offset+1]) < 0x80)
      return 2;
    if ((0xFF & buf[offset+2]) >= 0x80)
      throw new RuntimeException();
    return 3;
  }

  public int getValue() {
    if (tag.length == 0)
      return 0;
    if (tag.length == 1)
      return 0xFF & tag[0];
    if (tag.length == 2)
      return (0xFF & tag[0]) << 8 | (0xFF & tag[1]);
    return (0xFF & tag[0]) << 16 | (0xFF & tag[1]) << 8 | (0xFF & tag[2]);
  }

  public boolean isApplication() {
    return getAsn1Class() == 0b01000000;
  }

  public boolean isConstructed() {
    return 0 != (tag[0] & ASN1_CONS_MASK);
  }

  public boolean isContextDependent() {
    return getAsn1Class() == 0b10000000;
  }

  public boolean isProprietary() {
    return getAsn1Class() == 0b11000000;
  }

  public boolean isUniversal() {
    return getAsn1Class() == 0b00000000;
  }

  /**
   * Zero and negatives are rejected, and 1 to 0xFF is accepted as any single octet. Two- and
   * three-octet values need 0x1F in the low bits of the first octet, and three-octet values also
   * need the continuation bit in the second.
   */
  public static void checkTag(int tag) {
    if (tag > 0 && tag <= 0xFF)
      return;
    if (tag > 0xFF && tag <= 0xFFFF) {
      if ((tag & 0x1F00) < 0x1F00)
        throw new RuntimeException("invalid first byte");
      return;
    }
    if (tag <= 0xFFFF)
      throw new RuntimeException("invalid range");
    if ((tag & 0x1F0000) < 0x1F0000)
      throw new RuntimeException("invalid first byte");
    if ((tag & 0x8000) != 0x8000)
      throw new RuntimeException("invalid second byte");
  }


  // Public constants:

  public final static int ASN1_CLS_UNIVERSAL =     0b00000000;
  public final static int ASN1_CLS_APPLICATION =   0b01000000;
  public final static int ASN1_CLS_CONTEXTUAL =    0b10000000;
  public final static int ASN1_CLS_PROPRIETARY =   0b11000000;
  public final static int ASN1_CLS_MASK =          0b11000000;
  public final static int ASN1_CONS_MASK =         0b00100000;


  // Public variables:

  public byte[] tag = new byte[0];
}

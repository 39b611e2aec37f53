/*
 * Represents a BER tag of one to three bytes, built from an int, from class, form and number, or
 * from bytes in a buffer. The bytes are the single source of truth. value() packs them into an int
 * for equality, tagClass and tagNumber take them apart for ordering, and write copies them into an
 * encoding buffer. tagLength tells parsers how many bytes a tag at an offset spans.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.util.Arrays;

/** Super class to represent a 1 to 3 bytes field tag in bytes */
public class Tag implements Comparable {
  /**
   * The byte-array constructor with a zero length leaves this empty; value() then gives 0.
   */
  private byte[] bytes = new byte[0];

  /** Create tag object from structured value. */
  public Tag(final int value) {
    // Single-byte values 1..0xFF are taken as given; multi-byte values must start with a byte
    // whose low five bits are all set.
    if (value <= 0 || value > 0xFF) {
      // A two-byte value passes only when its first byte has the low five bits set: 0x5F2D passes
      // and 0x4F2D throws.
      if (value > 0xFF && value <= 0xFFFF) {
        if ((value & 0x00001F00) < 0x00001F00) {
          throw new RuntimeException("invalid first byte");
        }
      } else if (value <= 0xFFFF) {
        // Zero and negative values land here and throw.
        throw new RuntimeException("invalid range");
      } else {
        if ((value & 0x001F0000) < 0x001F0000) {
          throw new RuntimeException("invalid first byte");
        }
        // In a three-byte tag the middle byte needs its continuation bit.
        if ((value & 0x00008000) != 0x00008000) {
          throw new RuntimeException("invalid second byte");
        }
      }
    }
    if (value <= 0xFF) {
      this.bytes = new byte[] {(byte) value};
    } else if (value <= 0xFFFF) {
      this.bytes = new byte[] {(byte) (value >> 8), (byte) value};
    } else {
      // For 0x7F8102 the bytes are 7F, 81, 02: the first byte has its low five bits set and the
      // middle one its top bit.
      this.bytes = new byte[] {(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
  }

  /** Create tag from components. */
  public Tag(final int asn1Class, final boolean constructed, final int number) {
    // The class must be 0x00, 0x40, 0x80 or 0xC0, using only the top two bits.
    if ((asn1Class & ~0xC0) != 0) {
      throw new RuntimeException("invalid ASN.1 class");
    }
    // Two base-128 bytes hold at most 0x3FFF, which is itself excluded by the check.
    if (number < 0 || number >= 0x3FFF) {
      throw new RuntimeException("invalid ASN.1 type number");
    }
    // Numbers below 0x1F fit in the low five bits; 0x1F itself marks a following number byte.
    if (number < 0x1F) {
      // Context class 0x80, constructed, number 1 gives the single byte 0xA1.
      this.bytes = new byte[] {
        (byte)
            (asn1Class | (constructed ? 0x20 : 0)
                | number)
      };
    } else if (number < 0x80) {
      // Numbers 0x1F to 0x7F take one extra byte, so 0x20 in context class gives 9F 20. Larger
      // numbers take two base-128 bytes in the next branch, so 0x100 gives 9F 82 00.
      this.bytes = new byte[] {
        (byte)
            (asn1Class | (constructed ? 0x20 : 0)
                | 0x1F),
        (byte) number
      };
    } else {
      // Number on two bytes.
      this.bytes = new byte[] {
        (byte)
            (asn1Class | (constructed ? 0x20 : 0)
                | 0x1F),
        (byte) ((number >> 7) | 0x80),
        (byte) (number & 0x7F)
      };
    }
  }

  /** Create tag from bytes. */
  public Tag(final byte[] bytes, final int offset, final int length) {
    // Bytes are copied, so later changes to the source buffer do not change the tag.
    this.bytes = Arrays.copyOfRange(bytes, offset, offset + length);
  }

  /**
   * Tag size in bytes.
   *
   * @param bytes the bytes
   * @param offset the offset
   * @return Tag length
   */
  public static int tagLength(final byte[] bytes, final int offset) {
    // Reads up to two bytes past offset and throws for tags longer than three bytes.
    if ((bytes[offset] & 0x1F) != 0x1F) {
      // only one byte for tag
      return 1;
    } else if ((bytes[offset + 1] & 0xFF) < 0x80) {
      // only two bytes for tag
      return 2;
    } else if ((bytes[offset + 2] & 0xFF) < 0x80) {
      // only three bytes for tag
      return 3;
    } else {
      // only support three bytes for tag
      throw new RuntimeException();
    }
  }

  private int tagClass() {
    return (this.bytes[0] & 0xC0); // xx00 0000
  }

  private int tagNumber() {
    int number;
    // Beyond the first byte, the number comes from the following bytes: {9F, 82, 00} gives (0x02
    // << 7) | 0x00 = 0x100.
    if (this.bytes.length != 1) {
      if (this.bytes.length != 2) {
        // Any length other than 1 or 2 is read as three bytes; an empty tag would fail here.
        number = ((this.bytes[1] & 0x7F) << 7) | (this.bytes[2] & 0x7F);
      } else {
        number = this.bytes[1] & 0x7F;
      }
    } else {
      number = this.bytes[0] & 0x1F;
    }
    return number;
  }

  /**
   * Tag value.
   *
   * @return the int value of the encoded tag, 0 if empty
   */
  public final int value() {
    if (this.bytes.length == 0) {
      return 0;
    } else if (this.bytes.length == 1) {
      return this.bytes[0] & 0xFF;
    } else if (this.bytes.length == 2) {
      return ((this.bytes[0] & 0xFF) << 8) | (this.bytes[1] & 0xFF);
    } else {
      // Packs the bytes big-endian: {5F, 2D} gives 0x5F2D, the same int the int constructor
      // accepts.
      return ((this.bytes[0] & 0xFF) << 16) | ((this.bytes[1] & 0xFF) << 8) | (this.bytes[2] & 0xFF);
    }
  }

  /**
   * Write the tag.
   *
   * @param dst the destination
   * @param offset the offset of the tag
   * @return the offset of the content
   */
  public final int write(final byte[] dst, final int offset) {
    // dst must have room for length() bytes from offset; the returned offset is where the length
    // field goes next.
    System.arraycopy(this.bytes, 0, dst, offset, this.bytes.length);
    return offset + this.bytes.length;
  }

  /**
   * Check is the tag constructed.
   *
   * @return Boolean true if constructed
   */
  public final boolean isConstructed() {
    return ((this.bytes[0] & 0x20) != 0); // xx1x xxxx
  }

  /**
   * Tag size in bytes.
   *
   * @return Tag length
   */
  public final int length() {
    return this.bytes.length;
  }

  /**
   * Orders tags by class, then puts constructed tags after primitive ones, then orders by tag
   * number.
   *
   * @param o the other tag
   */
  @Override
  public int compareTo(final Object o) {
    Tag t = (Tag) o;
    // Class bits are compared as raw values, so universal 0x00 sorts before application 0x40,
    // context 0x80 and private 0xC0; a non-Tag argument throws ClassCastException.
    int c = this.tagClass() - t.tagClass();
    if (c != 0) {
      return c; // different classes
    }
    // A constructed tag sorts after a primitive one; tags of the same form fall back to the tag
    // number.
    if (this.isConstructed() && (!t.isConstructed())) {
      return 1; // constructed are last.
    } else if (!this.isConstructed() && t.isConstructed()) {
      return -1;
    } else {
      // Tag numbers are at most 0x3FFE, so this subtraction stays well within int range.
      return this.tagNumber() - t.tagNumber();
    }
  }

  /**
   * Get encoded tag.
   *
   * @return Encoded tag as bytes array
   */
  public final byte[] getBytes() {
    // Returns a clone, so callers cannot alter the tag; the aliases below return this same kind of
    // copy or the packed value.
    return this.bytes.clone();
  }

  public final byte[] getEncoded() {
    return getBytes();
  }

  public final int intValue() {
    return value();
  }

  public final int getValue() {
    return value();
  }

  public final int getTagNumber() {
    // Returns the whole packed value, like value(), not the number that tagNumber() extracts.
    return value();
  }

  public final byte[] getTag() {
    return getBytes();
  }

  public final byte[] toBytes() {
    return getBytes();
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null || !(o instanceof Tag)) {
      return false;
    } else {
      // Compares the numeric value, which matches the byte comparison in hashCode because the
      // value fully encodes up to three bytes.
      return (this.value() == (((Tag) o).value()));
    }
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.bytes);
  }

  @Override
  public String toString() {
    switch (this.bytes.length) {
      case 1:
        // Uses lower-case hex, two digits per byte: 0xA1 prints as a1.
        return String.format("%02x", (int) this.bytes[0] & 0xFF);
      case 2:
        return String.format(
            "%02x%02x", (int) this.bytes[0] & 0xFF, (int) this.bytes[1] & 0xFF);
      default:
        return String.format(
            "%02x%02x%02x",
            (int) this.bytes[0] & 0xFF, (int) this.bytes[1] & 0xFF, (int) this.bytes[2] & 0xFF);
    }
  }
}

package com.dramevik.mdw.icc.asn1.type;

import java.util.Arrays;

/**
 * Represents a BER length field of 1 to 3 bytes. The field can be wrapped by a tag and value to
 * form a Data Element.
 */
public final class Length {

  private byte[] bytes;

  /**
   * Length from value (only 0 to 65535 is supported).
   *
   * @param len The length
   */
  public Length(final int len) {
    // Encodings stay within three bytes, so values above 65535 are refused instead of using 0x83
    // or longer forms.
    if (len < 0 || len > 65535) {
      throw new RuntimeException("range");
    }
    // On 7 first bits.
    if (len <= 127) {
      // Short form: one byte up to 127; 128 needs 0x81 0x80 and 300 needs 0x82 0x01 0x2C.
      this.bytes = new byte[] {(byte) len};
    } else if (len <= 255) {
      this.bytes = new byte[] {(byte) 0x81, (byte) len};
    } else {
      this.bytes = new byte[] {(byte) 0x82, (byte) (len >> 8), (byte) len};
    }
  }

  /**
   * Size of length field.
   *
   * @param bytes The bytes list
   * @param offset The offset
   * @return Length field size
   */
  public static int lengthOfLength(final byte[] bytes, final int offset) {
    if ((bytes[offset] & 0xFF) <= 0x7F) {
      return 1;
    } else if ((bytes[offset] & 0xFF) == 0x81) {
      return 2;
    } else if ((bytes[offset] & 0xFF) == 0x82) {
      // only two length bytes are supported
      return 3;
    } else {
      // Indefinite length (0x80) and forms longer than 0x82 are not supported.
      throw new RuntimeException();
    }
  }

  /**
   * Decode length. We only want to support until two bytes long
   *
   * @param bytes The bytes list
   * @param offset The offset
   * @param lengthOfLength The length of length
   * @return Length int value
   */
  public static int decodeLength(final byte[] bytes, final int offset, final int lengthOfLength) {
    // The first byte must agree with lengthOfLength; a mismatch throws rather than guessing.
    if (lengthOfLength == 1 && bytes[offset] >= 0) {
      return (bytes[offset] & 0xFF);
    } else if (lengthOfLength == 2 && ((bytes[offset] & 0xFF) == 0x81)) {
      return (bytes[offset + 1] & 0xFF);
    } else if (lengthOfLength == 3 && ((bytes[offset] & 0xFF) == 0x82)) {
      return ((bytes[offset + 1] & 0xFF) << 8) | (bytes[offset + 2] & 0xFF);
    } else {
      throw new RuntimeException();
    }
  }

  public final int size() {
    return this.bytes.length;
  }

  public final int write(final byte[] dst, final int offset) {
    System.arraycopy(this.bytes, 0, dst, offset, this.bytes.length);
    return offset + this.bytes.length;
  }

  @Override
  public final boolean equals(final Object o) {
    if (o == null || !(o instanceof Length)) {
      return false;
    }
    Length otherLength = (Length) o;
    return Arrays.equals(this.bytes, otherLength.bytes);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(this.bytes);
  }
}

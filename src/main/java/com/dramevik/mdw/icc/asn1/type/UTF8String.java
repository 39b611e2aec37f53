/*
 * Represents a UTF8String element with tag 0x0C on top of ImplicitUTF8String. The byte-array
 * constructor checks the bytes with isUTF8 and decodes them as UTF-8 when they pass, or else as
 * ISO-8859-1, which maps each byte to one character.
 */
package com.dramevik.mdw.icc.asn1.type;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class UTF8String extends ImplicitUTF8String {

  public static final Tag TAG = new Tag(0x0C);

  public UTF8String(final byte[] value) throws UnsupportedEncodingException {
    super(
        UTF8String.TAG,
        UTF8String.isUTF8(value)
            ? new String(value, StandardCharsets.UTF_8)
            : new String(value, StandardCharsets.ISO_8859_1));
  }

  public UTF8String(final byte[] buf, final int offset, final int len) {
    super(UTF8String.TAG, buf, offset, len);
  }

  public static final boolean isUTF8(final byte[] data) {
    int i = 0;
    while (i < data.length) {
      // j counts the bytes of the current sequence, including its lead byte, and the loop below
      // consumes j-1 continuation bytes.
      int j = 1; // MUST NOT BE 0
      if ((data[i] & 0x80) != 0) {
        if ((data[i] & 0xE0) == 0xC0) {
          j = 2; // 110XXXXx 10xxxxxx
        } else if ((data[i] & 0xF0) == 0xE0) {
          j = 3; // 1110XXXX 10Xxxxxx 10xxxxxx
        } else if ((data[i] & 0xF8) == 0xF0) {
          j = 4; // 11110XXX 10XXxxxx 10xxxxxx 10xxxxxx
        } else if ((data[i] & 0xFC) == 0xF8) {
          j = 5; // 111110XX 10XXXxxx 10xxxxxx 10xxxxxx 10xxxxxx
        } else if ((data[i] & 0xFE) == 0xFC) {
          j = 6; // 1111110X 10XXXXxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
        } else {
          return false;
        }
      }
      do {
        if (--j <= 0) {
          break;
        }
        if (++i >= data.length) {
          // A lead byte at the end of the data, with no room left for its continuation bytes,
          // fails.
          return false;
        }
      } while ((data[i] & 0xC0) == 0x80); // 10yyyyyy
      // A leftover j means a continuation byte was missing: C3 A9 passes, while C3 41 stops with j
      // at 1 and fails.
      if (j > 0) {
        return false;
      }
      ++i;
    }
    return true;
  }
}

/*
 * Holds a UTCTime element's text under tag 0x17 and converts between text and bytes with the
 * platform default charset. Equality compares the text, and hashing uses the no-argument
 * getBerValue result.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;
import java.util.Arrays;

public class UtcTime extends DataElement {

  private static Tag TAG = new Tag(0x17);
  private String text;

  public UtcTime(final String text) {
    super(UtcTime.TAG);
    this.text = text;
  }

  public UtcTime(final byte[] buf, final int offset, final int len) {
    super(UtcTime.TAG);
    this.text = new String(buf, offset, len);
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null || !(o instanceof UtcTime)) {
      return false;
    }
    return this.text.compareTo(((UtcTime) o).getString()) == 0;
  }

  @Override
  public int getBerValue(final byte[] dst, final int offset) {
    byte[] value = this.text.getBytes();
    CrtTemplate.copyBytes(value, 0, dst, offset, value.length);
    // The returned offset and getBerValueLength both use the character count, which equals the
    // bytes written only when each character encodes to one byte.
    return offset + this.text.length();
  }

  @Override
  public int getBerValueLength() {
    return this.text.length();
  }

  public String getString() {
    return this.text;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this.getBerValue());
  }
}

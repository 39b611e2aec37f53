/*
 * Base of each BER element. Subclasses supply the value octets and their count, and this class
 * prefixes the tag and a BerLength to form the full tag-length-value encoding. Equality and
 * hashing compare that full encoding, while toString shows only the value octets in upper-case
 * hex.
 */
package com.dramevik.mw.icc.asn1.type;

import com.dramevik.mw.icc.util.ByteArrays;

import java.util.Arrays;

// Public class:

public abstract class DataElement {

  // Equals method:

  @Override
  public boolean equals(Object object) {
    return object != null && object instanceof DataElement &&
      Arrays.equals(getBerElement(), ((DataElement) object).getBerElement());
  }


  // Hash code method:

  @Override
  public int hashCode() {
    return Arrays.hashCode(getBerElement());
  }


  // To String method:

  public String toString() {
    return ByteArrays.toHexString(getBerValue()).toUpperCase();
  }


  // Abstract methods:

  /**
   * Export BER-TLV Value.
   */
  public abstract int getBerValue(byte[] buf, int offset);
  /**
   * Must equal the number of octets that getBerValue writes, because buffers here are sized from
   * it.
   */
  public abstract int getBerValueLength();


  // Public methods:

  public int getBerTag(byte[] buf, int offset) {
    return tag.getBytes(buf, offset);
  }

  public byte[] getBerValue() {
    byte[] buf = new byte[getBerValueLength()];
    getBerValue(buf, 0);
    return buf;
  }

  public int getBerElement(byte[] buf, int offset) {
    int len = getBerValueLength();
    // Writes the tag, then the length, then the value, and each step returns the next free offset.
    // The value length must not exceed 65535, or BerLength throws.
    offset = new BerLength(len).getBytes(buf, tag.getBytes(buf, offset));
    return getBerValue(buf, offset);
  }

  public byte[] getBerElement() {
    byte[] buf = new byte[getBerElementLength()];
    getBerElement(buf, 0);
    return buf;
  }

  public int getBerElementLength() {
    int len = getBerValueLength();
    return new BerLength(len).getLength() + len + tag.getLength();
  }

  public BerTag getTag() {
    return tag;
  }


  // Constructor:

  public DataElement(BerTag tag) {
    this.tag = tag;
  }


  // Public variables:

  public BerTag tag = null;

}

/*
 * Builds the BER encoding of an element from its tag, a Length made from the value length, and the
 * value a subclass writes. Sizes are computed before writing: getBerElementLength sums the tag,
 * length field and value sizes. The buffer-based writers chain offsets, so each step starts where
 * the previous one ended. equals and hashCode both rely on the full encoding.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;
import java.util.Arrays;

/**
 * Basic description of any BER data element: a tag, a length and a value. Sub-classes provide
 * the value; this class prepends the tag and the length.
 */
public abstract class DataElement {
  /**
   * Set once in the constructor; every encoding starts with it.
   */
  private Tag tag;

  /**
   * Set Tag of Object.
   *
   * @param tag The tag
   */
  public DataElement(final Tag tag) {
    this.tag = tag;
  }

  /**
   * Two data elements are equal if their BER encodings are equal.
   *
   * @param o The other data element
   * @return True if equal
   */
  @Override
  public boolean equals(final Object o) {
    if (o == null || !(o instanceof DataElement)) {
      return false;
    }
    // Equality builds both full encodings on each call, which costs an allocation per compare.
    return (Arrays.equals(this.getBerElement(), ((DataElement) o).getBerElement()));
  }

  /**
   * Description of the ASN.1 element (Tag + Length + element-body content given by sub-class).
   *
   * @param dst The destination
   * @param offset The offset
   * @return Offset of the next tag
   */
  public int getBerElement(final byte[] dst, final int offset) {
    // The value length is needed first so the length field can be written before the value.
    int vl = this.getBerValueLength();
    // Tag, length and value are written in that order, each call given the offset the previous one
    // returned.
    return this.getBerValue(
        dst, new Length(vl).write(dst, this.tag.write(dst, offset))); // Tag Length Value
  }

  /**
   * The data element value encoded.
   *
   * @return The byte array of the element
   */
  public byte[] getBerElement() {
    // The buffer is sized from getBerElementLength, so any disagreement with getBerValue overruns
    // or leaves trailing zeros.
    byte[] dst = new byte[this.getBerElementLength()];
    this.getBerElement(dst, 0);
    return dst;
  }

  /**
   * The length of the data element.
   *
   * @return The int BER element length
   */
  public int getBerElementLength() {
    int vl = this.getBerValueLength();
    Length length = new Length(vl);
    // A 1-byte tag, a 1-byte length field and a 3-byte value give 5.
    return (this.tag.length() + length.size() + vl);
  }

  /**
   * The tag of the element.
   *
   * @param dst The destination
   * @param offset The offset
   * @return The tag
   */
  public int getBerTag(final byte[] dst, final int offset) {
    // Writes only the tag and returns the offset just after it.
    return this.tag.write(dst, offset);
  }

  /**
   * The body of the element (from sub-class).
   *
   * @param dst The destination
   * @param offset The offset
   * @return Body value
   */
  public abstract int getBerValue(byte[] dst, int offset);

  /**
   * The value of the data element.
   *
   * @return The byte array of the value
   */
  public byte[] getBerValue() {
    // Sized from getBerValueLength, so a subclass must keep that length in step with what its
    // getBerValue writes.
    byte[] dst = new byte[this.getBerValueLength()];
    this.getBerValue(dst, 0);
    return dst;
  }

  /**
   * The length of the value.
   *
   * @return Int value length
   */
  public abstract int getBerValueLength();

  /**
   * The Tag object of the DataElement.
   *
   * @return The object of the Tag
   */
  public Tag getTag() {
    return this.tag;
  }

  /**
   * The hash code for the data element.
   *
   * @return int hash for the element
   */
  @Override
  public int hashCode() {
    // Hashing the encoding agrees with equals, so equal elements hash alike.
    return Arrays.hashCode(this.getBerElement());
  }

  /**
   * String repr.
   *
   * @return Value
   */
  @Override
  public String toString() {
    byte[] value = this.getBerValue();
    // Shows only the value, not the tag or length, in upper-case hex.
    return CrtTemplate.toHex(value).toUpperCase();
  }
}

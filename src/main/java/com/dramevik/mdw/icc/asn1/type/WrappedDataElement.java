package com.dramevik.mdw.icc.asn1.type;

/**
 * Data element whose value is another, complete data element (tag, length and value), placed
 * under a different tag.
 */
public class WrappedDataElement extends DataElement {
  private DataElement element;

  /**
   * Wrap a DataElement.
   *
   * @param tag The tag
   * @param e The element
   */
  public WrappedDataElement(final Tag tag, final DataElement e) {
    super(tag);
    this.element = e;
  }

  /**
   * Writes the whole wrapped element (its tag, length and value) as the value of this element.
   *
   * @param buf The buffer
   * @param offset The offset
   * @return The offset for the next tag
   */
  @Override
  public int getBerValue(final byte[] buf, final int offset) {
    // Returns the offset after the inner tag, length and value, which is where the next element
    // goes.
    return this.element.getBerElement(buf, offset);
  }

  /**
   * The length is the whole length of the wrapped element, because the wrapped element is 'our'
   * value.
   *
   * @return The wrapped element length.
   */
  @Override
  public int getBerValueLength() {
    // The outer length field counts the inner tag and length too, so nesting grows the total by
    // both headers.
    return this.element.getBerElementLength();
  }
}

package com.dramevik.mdw.icc.asn1.type;

import java.lang.reflect.Constructor;
import java.util.Set;

/** Helper to decode BER data elements, mapping each tag to an element class. */
public abstract class ElementDecoder {
  /**
   * Create an element from a tag.
   *
   * @param tag The tag
   * @param buf The buffer
   * @param offset The offset
   * @param len The length
   * @return The created element
   */
  @SuppressWarnings("unchecked")
  public final DataElement createElement(
      final Tag tag, final byte[] buf, final int offset, final int len) {
    @SuppressWarnings("rawtypes")
    Constructor cons;
    Class<? extends DataElement> cl = this.classForTag(tag);
    if (cl == null) {
      throw new RuntimeException("unexpected tag");
    }
    try {
      try {
        // Try without tag....
        cons = cl.getConstructor(new Class[] {byte[].class, int.class, int.class});
        return (DataElement) cons.newInstance(new Object[] {buf, offset, len});
      } catch (NoSuchMethodException | RuntimeException e) {
        // Then with the tag.
        cons =
            cl.getConstructor(
                new Class[] {Tag.class, byte[].class, int.class, int.class});
        return (DataElement)
            cons.newInstance(new Object[] {tag, buf, offset, len});
      }
    } catch (Exception e) {
      // Neither constructor could be used.
      throw new RuntimeException(e);
    }
  }

  /**
   * Decode a data element from a BER buffer.
   *
   * @param buf The buffer
   * @param offset The offset
   * @param len The length
   * @return The element
   */
  public final DataElement decode(final byte[] buf, final int offset, final int len) {
    int p = offset;
    int t = Tag.tagLength(buf, p);
    p = p + t;
    final Tag tag = new Tag(buf, offset, t);
    t = Length.lengthOfLength(buf, p);
    // Checks only that the buffer holds the declared element; bytes past it are ignored.
    if (len < (tag.length() + t + Length.decodeLength(buf, p, t))) {
      throw new RuntimeException("length");
    }
    // The value is given the decoded length, so trailing data is not passed to the
    // element constructor.
    return this.createElement(tag, buf, p + t, Length.decodeLength(buf, p, t));
  }

  /**
   * Mapped class for a tag.
   *
   * @param tag The tag
   * @return Mapped class
   */
  protected abstract Class<? extends DataElement> classForTag(final Tag tag);

  /**
   * Set of assigned tags.
   *
   * @return Set of tags
   */
  public abstract Set<Tag> getKnownTags();
}

/*
 * Parses one BER element from a buffer. It measures the tag and length fields, asks the subclass's
 * getCls which DataElement class owns the tag, and instantiates that class reflectively on the
 * value octets.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Set;

public abstract class DataElementFactory {
  public DataElement make(byte[] buf, int offset, int length) {
    BerTag tag = new BerTag(buf, offset, BerTag.getLength(buf, offset));
    offset += tag.getLength();
    int len = BerLength.getLength(buf, offset);
    // Rejects input shorter than the encoded length says; extra trailing octets are ignored.
    if (length < tag.getLength() + len + BerLength.getValueLength(buf, offset, len))
      throw new RuntimeException("length");
    return make(tag, buf, offset + len, BerLength.getValueLength(buf, offset, len));
  }

  public DataElement make(BerTag tag, byte[] buf, int offset, int length) {
    Class<? extends DataElement> cls = getCls(tag);
    if (cls == null)
      throw new RuntimeException("unexpected tag");
    try {
      DataElement out = null;
      try {
        // First tries a (buf, offset, length) constructor, as fixed-tag classes have. If the class
        // lacks one, it retries with the constructor that also takes the tag.
        out = cls.getConstructor(byte[].class, int.class, int.class).newInstance(buf, offset, length);
      }
      catch (NoSuchMethodException | RuntimeException obj) {
        out = cls.getConstructor(BerTag.class, byte[].class, int.class, int.class).newInstance(tag, buf, offset, length);
      }
      return out;
    }
    catch (Exception exc) { throw new RuntimeException(exc); }
  }

  public abstract Set<BerTag> getTagSet();

  public abstract Class<? extends DataElement> getCls(BerTag tag);
}

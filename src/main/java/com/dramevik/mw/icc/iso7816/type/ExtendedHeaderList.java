/*
 * Extended header list under BER tag 0x4D, kept as a list of header specs. The constructors build
 * either one primitive spec or one recursive spec that wraps a nested list of inner specs under a
 * constructed outer tag. Encoding writes the specs one after another, each returning the offset
 * for the next, and the value length is the sum of their lengths.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.List;

public class ExtendedHeaderList extends DataElement {

  public static final BerTag TAG = new BerTag(0x4d);
  public List<ExtendedHeaderSpec> specList;

  public ExtendedHeaderList(List<ExtendedHeaderSpec> specList) {
    super(TAG);
    this.specList = specList;
  }

  /**
   * A single primitive spec for one tag with the given truncation, not nested under any outer tag.
   */
  public ExtendedHeaderList(BerTag berTag, int truncation) {
    super(TAG);
    specList = new ArrayList<ExtendedHeaderSpec>();
    specList.add(new PrimitiveExtendedHeaderSpec(berTag, truncation));
  }

  public ExtendedHeaderList(BerTag outerTag, BerTag innerTag) {
    super(TAG);
    if (!outerTag.isConstructed()) {
      throw new RuntimeException("outer tag");
    }

    List<ExtendedHeaderSpec> subList = new ArrayList<ExtendedHeaderSpec>();

    // A constructed inner tag becomes an inline spec; a primitive one becomes a primitive spec
    // with truncation 0.
    if (innerTag.isConstructed()) {
      subList.add(new InlineExtendedHeaderSpec(innerTag));
    } else {
      subList.add(new PrimitiveExtendedHeaderSpec(innerTag, 0));
    }
    specList = new ArrayList<ExtendedHeaderSpec>();
    specList.add(new RecursiveExtendedHeaderSpec(outerTag, new ExtendedHeaderList(subList)));
  }

  public ExtendedHeaderList(BerTag outerTag, BerTag innerTag, int truncation) {
    super(TAG);
    if (!outerTag.isConstructed()) {
      throw new RuntimeException("outer tag");
    }

    List<ExtendedHeaderSpec> subList = new ArrayList<ExtendedHeaderSpec>();

    // Truncation is allowed only on a primitive inner tag; a constructed one is rejected before
    // any list is built.
    if (innerTag.isConstructed()) {
      throw new RuntimeException("cannot truncate constructed");
    } else {
      subList.add(new PrimitiveExtendedHeaderSpec(innerTag, truncation));
    }
    specList = new ArrayList<ExtendedHeaderSpec>();
    specList.add(new RecursiveExtendedHeaderSpec(outerTag, new ExtendedHeaderList(subList)));
  }

  /**
   * The inner tags become siblings in array order, all nested under outerTag, which must be
   * constructed.
   */
  public ExtendedHeaderList(BerTag outerTag, BerTag[] innerTags) {
    super(TAG);
    if (!outerTag.isConstructed()) {
      throw new RuntimeException("outer tag");
    }
    List<ExtendedHeaderSpec> subList = new ArrayList<ExtendedHeaderSpec>();

    // An empty array still yields one recursive spec, with an empty inner list.
    for (BerTag innerTag : innerTags) {
      if (innerTag.isConstructed()) {
        subList.add(new InlineExtendedHeaderSpec(innerTag));
      } else {
        subList.add(new PrimitiveExtendedHeaderSpec(innerTag, 0));
      }
    }
    specList = new ArrayList<ExtendedHeaderSpec>();
    specList.add(new RecursiveExtendedHeaderSpec(outerTag, new ExtendedHeaderList(subList)));
  }
  public ExtendedHeaderList(byte[] bytes, int offset, int length) {
    super(TAG);
    specList = new ArrayList<ExtendedHeaderSpec>();
  }

  @Override
  public int getBerValue(byte[] bytes, int offset) {
    for (ExtendedHeaderSpec spec : specList) {
      offset = spec.getBerBytes(bytes, offset);
    }
    return offset;
  }

  @Override
  public int getBerValueLength() {
    int subLength = 0;
    for (ExtendedHeaderSpec spec : specList) {
      subLength += spec.getBerLength();
    }
    return subLength;
  }
}

/*
 * Base for one entry of an extended header list: a tag, its encoded length and a writer that
 * returns the offset after its bytes.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

abstract public class ExtendedHeaderSpec {
  public BerTag tag;

  public ExtendedHeaderSpec(BerTag tag) { this.tag = tag; }
  public BerTag getTag() { return tag; }
  public abstract int getBerLength();
  public abstract int getBerBytes(byte[] bytes, int offset);
}

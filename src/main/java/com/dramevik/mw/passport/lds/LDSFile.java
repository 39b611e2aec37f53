/*
 * Base type for a data group file, holding one integer tag set once at construction.
 */
package com.dramevik.mw.passport.lds;

public class LDSFile {

  private int tag;

  public LDSFile(int tag) {
    this.tag = tag;
  }

  public final int getTag() {
    return tag;
  }


}

/*
 * Universal SET with constructed tag 0x31 (49). It reuses the sequence implementation unchanged
 * and differs from ConstructedSequence only in its tag.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Arrays;
import java.util.List;

// Public class:

public class ConstructedSet extends ImplicitConstructedSequence {

  public ConstructedSet(DataElement[] list) {
    super(TAG, Arrays.asList(list));
  }

  public ConstructedSet(List<DataElement> list) {
    super(TAG, list);
  }

  public ConstructedSet(byte[] buf, int offset, int length) {
    super(TAG, buf, offset, length);
  }


  // Public constants:

  public final static BerTag TAG = new BerTag(49);

}

/*
 * Universal SEQUENCE with constructed tag 0x30 (48), built from an element list or array or parsed
 * from a buffer through ImplicitConstructedSequence.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.Arrays;
import java.util.List;

// Public class:

public class ConstructedSequence extends ImplicitConstructedSequence {

  public ConstructedSequence(List<DataElement> list) {
    super(TAG, list);
  }

  public ConstructedSequence(DataElement[] list) {
    super(TAG, Arrays.asList(list));
  }

  public ConstructedSequence(byte[] buf, int offset, int length) {
    super(TAG, buf, offset, length);
  }


  // Public constants:

  public final static BerTag TAG = new BerTag(48);

}

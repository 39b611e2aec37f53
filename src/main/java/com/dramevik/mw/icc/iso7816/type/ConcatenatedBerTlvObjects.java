/*
 * Writes a list of data elements back to back into one byte array, skipping null entries in both
 * sizing and writing.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.Arrays;
import java.util.List;

public class ConcatenatedBerTlvObjects {

  public List<DataElement> elementList;

  public ConcatenatedBerTlvObjects(DataElement[] des) {
    this(Arrays.asList(des));
  }

  public ConcatenatedBerTlvObjects(List<DataElement> elementList) {
    super();
    this.elementList = elementList;
  }

  /**
   * Sums getBerElementLength over the non-null entries, so getBytes allocates exactly the buffer
   * it fills.
   */
  public int getBerValueLength() {
    int len = 0;
    for (DataElement elem : elementList) {
      if (elem != null)
        len += elem.getBerElementLength();
    }
    return len;
  }

  public byte[] getBytes() {
    byte[] result = new byte[getBerValueLength()];
    int pos = 0;
    for (DataElement element : elementList) {
      if (element != null) {
        // Each element writes at pos and returns the next free index, which chains the writes;
        // elements of 3 and 5 bytes fill 0..2 and 3..7.
        pos = element.getBerElement(result, pos);
      }
    }
    return result;
  }
}

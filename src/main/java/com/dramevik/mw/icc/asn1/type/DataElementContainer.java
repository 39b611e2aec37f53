/*
 * Lookup of child elements, returning all of them, those with a given tag, or those of a given
 * class.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.List;

public interface DataElementContainer {
  public List<DataElement> getDataElements();
  public List<DataElement> getDataElements(BerTag tag);
  public List<DataElement> getDataElements(Class<? extends DataElement> cls);
}

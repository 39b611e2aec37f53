/*
 * BerOctetString subtype whose two constructors forward to the parent, either empty or with the
 * given content.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerOctetString;

public final class OctetStringValue extends BerOctetString {
  public OctetStringValue() {
    super();
  }

  public OctetStringValue(byte[] content) {
    super(content);
  }
}

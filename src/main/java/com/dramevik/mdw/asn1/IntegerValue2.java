/*
 * BerInteger subtype with no added state or behavior of its own.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class IntegerValue2 extends BerInteger
{
  public IntegerValue2()
  {
    // intentionally left blank
  }
}

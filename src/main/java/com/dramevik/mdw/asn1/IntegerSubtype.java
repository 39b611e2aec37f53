/*
 * An INTEGER type that adds nothing to the BER integer coding it inherits.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

public final class IntegerSubtype extends BerInteger
{

  public IntegerSubtype()
  {
    super();
  }
}

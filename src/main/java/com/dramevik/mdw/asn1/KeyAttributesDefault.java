/*
 * DirectOrIndirectChoice subtype that adds nothing beyond a no-argument constructor.
 */
package com.dramevik.mdw.asn1;

public final class KeyAttributesDefault extends DirectOrIndirectChoice
{
  public KeyAttributesDefault()
  {
    // intentionally left blank
  }
}

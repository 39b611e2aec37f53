/*
 * Octet string holding an elliptic-curve public key under BER tag 0x86, built from a whole array
 * or from a slice.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

public class EccPublicKey extends ImplicitOctetString {

  public static final BerTag TAG = new BerTag(0x86);

  public EccPublicKey(byte[] bytes) { super(TAG, bytes); }

  public EccPublicKey(byte[] bytes, int offset, int length) {
    super(TAG, bytes, offset, length);
  }
}

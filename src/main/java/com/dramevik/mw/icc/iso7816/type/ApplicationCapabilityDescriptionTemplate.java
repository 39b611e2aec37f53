/*
 * Tagged template that holds one service description when built, or is parsed from a byte range by
 * the inherited template constructor.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;

public class ApplicationCapabilityDescriptionTemplate extends Template {

  public static final BerTag TAG = new BerTag(0x7F63);

  public ApplicationCapabilityDescriptionTemplate(ServiceDescription description) {
    super(TAG, description);
  }

  public ApplicationCapabilityDescriptionTemplate(byte[] data, int pos, int len) {
    super(TAG, data, pos, len);
  }

}

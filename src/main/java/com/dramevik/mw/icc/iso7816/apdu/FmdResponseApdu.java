/*
 * Parses response data that must be exactly one FMD template. It checks the single leading tag
 * byte and reads the BER length. The buffer must hold exactly the tag, the length field and the
 * value. The template is then built from the value bytes only.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.iso7816.type.FmdTemplate;

public class FmdResponseApdu extends ResponseApdu {
  public FmdResponseApdu(ResponseApdu responseApdu) {
    this(responseApdu.getResponseData(), responseApdu.getSw());
  }

  public FmdResponseApdu(byte[] buffer, int sw) {
    super(sw);

    // basic sanity check
    if ((buffer[0] & 0xFF) != FmdTemplate.TAG.getValue())
      throw new RuntimeException("unexpected tag");

    int lengthBytes = BerLength.getLength(buffer, 1);
    int expectedLength = BerLength.getValueLength(buffer, 1, lengthBytes);
    // lengthBytes counts the bytes of the length field. With one length byte of 5, the buffer must
    // be 7 bytes long, so trailing bytes are rejected.
    if (buffer.length != 1 + lengthBytes + expectedLength)
      throw new RuntimeException("unexpected length");

    fmd = new FmdTemplate(buffer, 1 + lengthBytes, expectedLength);
  }

  public FmdTemplate getFmdTemplate() {
    return fmd;
  }

  public FmdTemplate fmd;
}

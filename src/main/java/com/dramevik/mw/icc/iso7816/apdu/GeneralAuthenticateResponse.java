/*
 * Parses a GENERAL AUTHENTICATE response into a dynamic authentication template. It reads a BER
 * tag at the offset, which may be several bytes, and requires it to equal the template tag. It
 * then reads the BER length and builds the template from the value bytes alone.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.iso7816.type.DynamicAuthenticationTemplate;

public class GeneralAuthenticateResponse {
  public GeneralAuthenticateResponse(byte[] buffer) {
    this(buffer, 0, buffer.length);
  }

  public GeneralAuthenticateResponse(byte[] buffer, int offset, int length) {
    int tagBytes = BerTag.getLength(buffer, offset);
    BerTag tag = new BerTag(buffer, offset, tagBytes);

    if (!tag.equals(DynamicAuthenticationTemplate.TAG))
      throw new RuntimeException("Unexpected Tag");

    int lengthBytes = BerLength.getLength(buffer, offset + tagBytes);
    int expectedLength = BerLength.getValueLength(buffer, offset + tagBytes,
        lengthBytes);

    // The span must hold exactly one element. For example, a one-byte tag, a one-byte length of 16
    // and 16 value bytes need length 18. Anything after the element causes a throw.
    if (length != tagBytes + lengthBytes + expectedLength)
      throw new RuntimeException("Incorrect length");

    dynaAuthTemplate = new DynamicAuthenticationTemplate(buffer,
        offset + tagBytes + lengthBytes,
        expectedLength);
  }

  public DynamicAuthenticationTemplate getAuthResponse() {
    return dynaAuthTemplate;
  }

  public DynamicAuthenticationTemplate dynaAuthTemplate;
}
